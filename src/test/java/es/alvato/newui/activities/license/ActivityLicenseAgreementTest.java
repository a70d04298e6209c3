/*
 * Drives the licence agreement activity after rebuilding the core. Accept must store true, start
 * the main screen and finish, and a later launch must skip straight to the main screen without a
 * click. Reject must store false, start nothing and finish. The last test places the agreement
 * fragment in a help activity and checks that it still shows the terms.
 */
package es.alvato.newui.activities.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.alvato.R;
import es.alvato.newui.activities.MainActivity;
import es.ralsafen.core.TestSupport;
import es.ralsafen.core.newui.activities.GeneralHelpActivity;
import es.ralsafen.core.newui.activities.GeneralHelpActivityTest;
import es.ralsafen.core.newui.fragment.license.FragmentLicenseAgreement;

/**
 * The agreement screen behind the licence check: Accept stores the choice and opens the main
 * screen, Reject stores it and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLicenseAgreementTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshCore(RuntimeEnvironment.getApplication());
	}

	@Test
	public void acceptStoresTheFlagAndOpensTheMainScreenAndLaterGoesStraightOn() {
		ActivityLicenseAgreement activity = Robolectric.buildActivity(ActivityLicenseAgreement.class).setup().get();
		// The terms text is checked first so the test knows it is on the agreement screen.
		assertEquals(activity.getString(R.string.new_help_message_legal_agreement),
				((TextView) activity.findViewById(R.id.message)).getText().toString());

		activity.findViewById(R.id.buttonPositive).performClick();

		// The default is false, so this passes only if true was written.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREFERENCE_DISCLAIMER_ACCEPTED", false));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The new instance is launched with the flag already set, and it must start the main
		// screen and finish during setup, with no button pressed.
		ActivityLicenseAgreement again = Robolectric.buildActivity(ActivityLicenseAgreement.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void rejectStoresFalseAndCloses() {
		ActivityLicenseAgreement activity = Robolectric.buildActivity(ActivityLicenseAgreement.class).setup().get();

		activity.findViewById(R.id.buttonNegative).performClick();

		// The default is true, so this passes only if false was written.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREFERENCE_DISCLAIMER_ACCEPTED", true));
		// Null means rejecting started no activity at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theTermsShowInAHostWithoutTheAgreementCallbacksOrTheThemesTerms() {
		// The fragment is dropped into a help activity taken from another test; commitNow builds
		// its view synchronously so the message can be looked up at once.
		GeneralHelpActivity help = Robolectric.buildActivity(GeneralHelpActivityTest.PlainThemeHelpActivity.class).setup().get();
		help.getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new FragmentLicenseAgreement()).commitNow();
		assertEquals(help.getString(R.string.new_help_message_legal_agreement),
				((TextView) help.findViewById(R.id.message)).getText().toString());
	}
}
