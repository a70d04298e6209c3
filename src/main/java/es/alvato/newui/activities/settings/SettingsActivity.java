/*
 * Opens the settings screen by placing the server settings fragment over the whole activity
 * content.
 */
package es.alvato.newui.activities.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import es.ralsafen.core.ui.fragments.settings.ServerSettingsFragment;

/**
 * Settings screen: shows the server settings fragment.
 */
public class SettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment itself; adding another
		// here would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new ServerSettingsFragment()).commit();
		}
	}
}
