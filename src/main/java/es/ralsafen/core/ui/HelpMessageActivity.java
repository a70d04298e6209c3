/*
 * Shows the title and text of one help section, chosen by the integer extra "Help". onCreate
 * checks the theme and may switch it before the layout is set, then reads the section number and
 * looks up the two text views. onResume fills those views through updateSection, which maps each
 * number from 0 to 11 to a pair of string resources. These numbers follow the order of the list
 * built in HelpActivity.
 */
package es.ralsafen.core.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.TextView;

import es.ralsafen.core.R;

public class HelpMessageActivity extends Activity
{
	private TextView mTitle = null;
	private TextView mMessage = null;
	/**
	 * Defaults to 0, the tips section, when no extras arrive.
	 */
	private int mSection = 0;
	//---------------------------------------------------------------------------------------------
	// BEGIN	-->	Activity over-rides
	//---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) { 	       	        
        try {
            // Falls back to the default theme when the current one lacks a theme version
            int[] themeAttr = new int[] { R.attr.themeVersion };
            
            android.content.res.Resources.Theme theme = getTheme();            
            TypedArray typedArray = theme.obtainStyledAttributes(themeAttr); 
            // getResourceId returns 0 when the theme does not define the attribute. getString(0)
            // then throws, and that exception is what sends control to the catch.
            int resourceId = typedArray.getResourceId(0, 0);            
            typedArray.recycle();
            getResources().getString(resourceId);           
        } catch (Exception e) {
        	// setTheme only takes effect here because it runs before super.onCreate and
        	// setContentView.
        	setTheme(R.style.MediaServerCoreTheme);
        }
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_help_message_activity);        
        
        Bundle extras = getIntent().getExtras();        
        // getInt returns 0 if the bundle lacks the key, so a missing section number also shows the
        // tips section.
        if (extras != null)
        	mSection = extras.getInt("Help");
        
        initComponents();          
    }
    
    /**
     * Initialize {@link HelpMessageActivity} and UI components
     */
    private void initComponents()
    {	
    	mTitle = (TextView)findViewById(R.id.section_title);
    	mMessage = (TextView)findViewById(R.id.help_message);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs after onCreate has found mTitle and mMessage, which updateSection writes to.
    	updateSection();
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
    
    /**
     * Update seccion based in the parameter mSection. After that,
     * initialize the UI with information.
     */    
    private void updateSection()
    {
    	// A number outside 0 to 11 matches no case, and both views keep their layout text.
    	switch (mSection) {
			case 0:	// Tips
				mTitle.setText(getString(R.string.help_item_tips));
				mMessage.setText(getString(R.string.help_message_tips));
				break;
				
			case 1:	// Server
				mTitle.setText(getString(R.string.help_item_server));				
				mMessage.setText(getString(R.string.help_message_server));
				break;
				
			case 2:	// Device settings
				mTitle.setText(getString(R.string.help_item_device_settings));
				mMessage.setText(getString(R.string.help_message_device_settings));
				break;
				
			case 3:	// Settings
				mTitle.setText(getString(R.string.help_item_settings));
				mMessage.setText(getString(R.string.help_message_settings));
				break;
				
		    case 4:	// Settings_content provider
			     mTitle.setText(getString(R.string.help_item_settings_content_provider));
			     mMessage.setText(getString(R.string.help_message_settings_content_provider));
			     break;
				     
			case 5:	// Files
				mTitle.setText(getString(R.string.help_item_files));
				mMessage.setText(getString(R.string.help_message_files));
				break;
				
			case 6:	// Photos
				mTitle.setText(getString(R.string.help_item_files_photos));
				mMessage.setText(getString(R.string.help_message_files_photos));
				break;
				
		case 7:	// Music
			mTitle.setText(getString(R.string.help_item_files_music));
			mMessage.setText(getString(R.string.help_message_files_music));
			break;
					
		case 8:	// Videos
			mTitle.setText(getString(R.string.help_item_files_videos));
			mMessage.setText(getString(R.string.help_message_files_videos));
			break;
		
		case 9:	// Subtitles
			mTitle.setText(getString(R.string.help_item_files_subtitles));
			mMessage.setText(getString(R.string.help_message_files_subtitles));
			break;							
		
		case 10: // Tested devices				
			mTitle.setText(getString(R.string.help_item_tested_devices));
			mMessage.setText(getString(R.string.help_message_tested_devices));
			break;					
		
		case 11: // Terms And Conditions				
			mTitle.setText(getString(R.string.label_license));
			
			String strTermsAndConditions = "";
			try {
	            int[] themeAttrTermsAndConditions = new int[] { R.attr.termsAndConditions };
				// Uses the same lookup as the theme check in onCreate: an unset attribute gives
				// resource id 0, and getString then throws.
				TypedArray typedArrayTermsAndConditions = getTheme().obtainStyledAttributes(themeAttrTermsAndConditions);
				
				int resourceId = typedArrayTermsAndConditions.getResourceId(0, 0);
				typedArrayTermsAndConditions.recycle();
				strTermsAndConditions = getResources().getString(resourceId);
			} catch (Exception e) {
			}
			// If the lookup failed, the exception is swallowed and the message is set to the empty
			// string.
			mMessage.setText(strTermsAndConditions);	
			break;					
		}
    }    
}
