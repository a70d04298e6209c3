/*
 * Rebuilds the core, starts the launcher activity and drains the main looper, then checks that the
 * not-licensed dialog shows and that the refusal was stored. It prints the dialog's title, message
 * and both button labels, and finally presses the negative button and expects the activity to
 * finish.
 */
package es.alvato.newui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import es.alvato.R;
import es.alvato.common.CoreApplication;
import es.ralsafen.core.TestSupport;

/**
 * The app's start as Android does it: the Application, then the launcher, whose licence check the
 * licence server's stand-in refuses. It prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckActivityTest {

	@Test
	public void startShowsTheNotLicensedDialogAndStoresTheRefusal() throws Exception {
		TestSupport.freshCore(RuntimeEnvironment.getApplication());
		LicenseCheckActivity activity = Robolectric.buildActivity(LicenseCheckActivity.class).setup().get();
		// The dialog only shows once posted main-thread work has run, so the looper is drained
		// before looking for it.
		ShadowLooper.idleMainLooper();

		assertTrue(activity.getApplication() instanceof CoreApplication);
		AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		System.out.println("[screen] " + title.getText() + ": " + message.getText() + " ["
				+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
				+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		assertEquals(activity.getString(R.string.new_label_aplication_not_licensed), title.getText().toString());
		// The default is true, so this passes only if false was actually written under
		// PREFERENCE_LICENSE.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREFERENCE_LICENSE", true));

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The click's effect is drained before checking that the activity is finishing.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
