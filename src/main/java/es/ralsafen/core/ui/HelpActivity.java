/*
 * Shows a list of help section titles and opens HelpMessageActivity for the tapped one.
 * initComponents fills mSections from string resources in a fixed order and binds it to the
 * ListView through a plain ArrayAdapter. The click listener passes the row position on as the
 * section number.
 */
package es.ralsafen.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import es.ralsafen.core.R;

import java.util.ArrayList;

/**
 * Screen help
 * 
 */
public class HelpActivity extends Activity
{
	private ListView mList = null;
	private ArrayList<String> mSections = null;
	private ArrayAdapter<String> mSectionsAdapter = null;
	//---------------------------------------------------------------------------------------------
	// BEGIN	-->	Activity over-rides
	//---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) { 	       	        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_help_activity);        
        initComponents();          
    }
    
    /**
     * Initialize {@link HelpActivity} and UI components
     */
    private void initComponents()
    { 	
    	/*************************************************************/
    	// POSIBLE MEJORA:	Llenar la vista de manera dinamica revisando
    	//					los recursos strings del idiona implantado en
    	//					el telefono.
    	/*************************************************************/
    	
    	mSections = new ArrayList<String>();	
    	// Each title's position is the section number sent to HelpMessageActivity, so this order
    	// must match the cases in its updateSection. Inserting a title shifts every later number.
    	mSections.add(getString(R.string.help_item_tips));				// 0
    	mSections.add(getString(R.string.help_item_server));				// 1
    	mSections.add(getString(R.string.help_item_device_settings));	// 2
    	mSections.add(getString(R.string.help_item_settings));			// 3
    	mSections.add(getString(R.string.help_item_settings_content_provider));			// 4
    	mSections.add(getString(R.string.help_item_files));				// 5
    	mSections.add(getString(R.string.help_item_files_photos));		// 6
    	mSections.add(getString(R.string.help_item_files_music));		// 7
    	mSections.add(getString(R.string.help_item_files_videos));		// 8    	
    	mSections.add(getString(R.string.help_item_files_subtitles));		// 9     
    	mSections.add(getString(R.string.help_item_tested_devices));	// 10
    	mSections.add(getString(R.string.label_license));			// 11
    	
    	mList = (ListView) findViewById(R.id.listViewHelp);
    	// Each row uses the platform's simple_spinner_dropdown_item layout, which shows one string
    	// per row.
    	mSectionsAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,mSections);    	
    	mList.setAdapter(mSectionsAdapter);
    	mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	
	        	// position is the index into mSections; for example, tapping the sixth row sends
	        	// 5, the files section.
	        	onSectionsClickedItem(position);
	        }
	    });
    }
    
    /**
     * Start activity {@link HelpMessageActivity} that show information of 
     * selected help item.
     * @param aSection Information of help section.
     */
    private void onSectionsClickedItem(int aSection) {
    	
    	Intent i = new Intent(getApplicationContext(),HelpMessageActivity.class);
    	// HelpMessageActivity reads this with getInt("Help"), so the key must be spelled the same
    	// on both sides.
    	i.putExtra("Help", aSection);
    	startActivity(i);
	}
     
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
}
