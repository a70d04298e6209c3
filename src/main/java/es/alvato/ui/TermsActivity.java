/*
 * Shows the terms screen and records the user's choice in default shared preferences. Accepting
 * stores true, opens MainTabsActivity and finishes this screen, while declining stores false and
 * just finishes. On a fresh start, a previously stored acceptance skips the screen by running the
 * accept path straight away.
 */
package es.alvato.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import es.alvato.R;
import es.ralsafen.core.common.Preferences;

public class TermsActivity extends FragmentActivity
{

	protected Button mPositiveButton;
	protected Button mNegativeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);
		
		mPositiveButton = (Button) findViewById(R.id.ButtonPositive);
		mPositiveButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				onPositiveClicked();
				
			}
		});
		
		mNegativeButton = (Button) findViewById(R.id.ButtonNegative);
		mNegativeButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				onNegativeClicked();
			}
		});
		
		// The check runs only on first creation; after recreation, savedInstanceState is non-null
		// and the screen stays visible without auto-accepting.
		if(savedInstanceState == null)
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			boolean isDisclaimerAccepted = sharedPreferences.getBoolean(Preferences.PREFERENCE_DISCLAIMER_ACCEPTED, getResources().getBoolean(R.bool.preference_default_disclaimer_accepted));
			if (isDisclaimerAccepted)
			{
				onPositiveClicked();
			}
		}
	}
		
	
	protected void onPositiveClicked()
	{
		/*Save preference*/
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
     	SharedPreferences.Editor editor = sharedPreferences.edit();
     	editor.putBoolean(Preferences.PREFERENCE_DISCLAIMER_ACCEPTED, true);
     	// commit writes synchronously, so the stored choice is saved before the next activity
     	// starts and this one finishes.
     	editor.commit();
     	
     	 Intent intentRequest = new Intent(this, MainTabsActivity.class);
         startActivity(intentRequest);
         // Finishing removes the terms screen from the back stack, so back from the main tabs does
         // not return here.
         finish();
	}
	
	protected void onNegativeClicked()
	{
		/*Save preference*/
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
     	SharedPreferences.Editor editor = sharedPreferences.edit();
     	editor.putBoolean(Preferences.PREFERENCE_DISCLAIMER_ACCEPTED, false);
     	editor.commit();
     	finish();
	}

}
