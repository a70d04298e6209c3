/*
 * Each test rebuilds the core and reads the default shared preferences that the settings screens
 * write to. The helpers build and drain a settings screen, open a screen by clicking a row and
 * building the activity from the intent that click started, and type and accept a server name. The
 * tests check that choices are stored and read back, that server names are checked for length and
 * characters, that a content provider switch rescans the photo folder, and that opening the screen
 * alone stores nothing.
 */
package es.alvato.newui.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import es.alvato.R;
import es.alvato.newui.activities.MainActivity;
import es.ralsafen.core.TestSupport;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.filemanager.IContentTypes.ContentType;
import es.ralsafen.core.filemanager.IRootFolderListener;
import es.ralsafen.core.filemanager.RootFolder;
import es.ralsafen.core.ui.ContentProvidersActivity;
import es.ralsafen.core.ui.ServerNameActivity;

/**
 * The settings screen as the drawer opens it, and the two screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshCore(RuntimeEnvironment.getApplication());
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static SettingsActivity settings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Drained so any work the screen posts while starting is done before the test touches it.
		ShadowLooper.idleMainLooper();
		return settings;
	}

	private static <T extends Activity> T opened(Activity from, Class<T> type, int row) {
		from.findViewById(row).performClick();
		// The activity is built from the intent the click actually started, so any extras it
		// carries reach the new screen.
		T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void accept(ServerNameActivity activity, String name) {
		((EditText) activity.findViewById(R.id.editTextServerName)).setText(name);
		activity.findViewById(R.id.buttonAccept).performClick();
		// Drained so the accept's result, such as a warning dialog or finishing, is in place
		// before the caller checks it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aChangeOnTheSettingsScreenIsStoredAndShownWhenItOpensAgain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
		// The navigation handler is called directly instead of through the menu; it records the
		// started settings intent, which builds the screen.
		main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();

		settings.findViewById(R.id.checkBox_share_photos).performClick();
		settings.findViewById(R.id.checkBox_firewall_new_devices_by_default).performClick();
		((Spinner) settings.findViewById(R.id.spinnerAccessPermission)).setSelection(2);
		// The selection's listener is posted, so the looper runs before the stored values are
		// read.
		ShadowLooper.idleMainLooper();
		assertFalse(prefs.getBoolean("PREFERENCE_SHARE_PHOTOS", true));
		assertTrue(prefs.getBoolean("PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT", false));
		assertEquals("DEVICE_FORBIDDEN", prefs.getString("PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT", null));

		// A fresh settings screen must show all three stored choices.
		SettingsActivity again = settings();
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox_share_photos)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox_firewall_new_devices_by_default)).isChecked());
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerAccessPermission)).getSelectedItemPosition());
	}

	@Test
	public void aValidServerNameIsStoredAndABadOneRefusedWithTheWarning() {
		SettingsActivity settings = settings();
		ServerNameActivity serverName = opened(settings, ServerNameActivity.class, R.id.layoutServerName);

		// "TV1" has three characters, one below the shortest name that passes, so nothing is
		// stored, the format warning shows and the screen stays open.
		accept(serverName, "TV1");
		assertFalse(prefs.contains("PREFERENCE_SERVER_NAME"));
		assertEquals(serverName.getString(R.string.label_server_name_format),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(serverName.isFinishing());

		// The default button fills the field with the default name, and accepting that text stores
		// it and closes the screen.
		serverName.findViewById(R.id.buttonDefault).performClick();
		accept(serverName, ((EditText) serverName.findViewById(R.id.editTextServerName)).getText().toString());
		assertEquals(serverName.getString(R.string.server_name), prefs.getString("PREFERENCE_SERVER_NAME", null));
		assertTrue(serverName.isFinishing());

		// Accepting "Kitchen" on a newly opened name screen stores it, and a fresh settings screen
		// then shows the tag followed by the name.
		accept(opened(settings, ServerNameActivity.class, R.id.layoutServerName), "Kitchen");
		assertEquals("Kitchen", prefs.getString("PREFERENCE_SERVER_NAME", null));
		assertEquals(settings.getString(R.string.label_server_name_tag) + " Kitchen",
				((TextView) settings().findViewById(R.id.label_server_name_tag)).getText().toString());
	}

	@Test
	public void aContentProviderSwitchStoresItsKeyAndAddsOrRemovesTheVolume() throws Exception {
		// Internal photos start unshared, so the box starts unchecked.
		prefs.edit().putBoolean("PREFERENCE_SHARE_INTERNAL_PHOTOS", false).commit();
		RootFolder photos = FileManager.getInstance(RuntimeEnvironment.getApplication()).getFolderPhotos();
		// Slot 0 counts rescans started and slot 1 rescans finished.
		final int[] refreshes = new int[2];
		photos.addRootFolderListener(new IRootFolderListener() {
			public void onStartRefresh(ContentType type) {
				refreshes[0]++;
			}

			public void onFinnishRefresh(ContentType type) {
				refreshes[1]++;
			}
		});
		ContentProvidersActivity providers = opened(settings(), ContentProvidersActivity.class, R.id.layoutContentProviders);
		CheckBox internalPhotos = (CheckBox) providers.findViewById(R.id.checkBox_photos_internal);
		assertFalse(internalPhotos.isChecked());

		// The first pass checks the box, so it expects shared true; the second unchecks it and
		// expects false.
		for (boolean shared : new boolean[] { true, false }) {
			int started = refreshes[0];
			internalPhotos.performClick();
			// The rescan runs on a thread of its own; its end is posted to this one.
			for (int i = 0; i < 500 && (refreshes[0] == started || refreshes[1] < refreshes[0]); i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			// The default is the opposite of the expected value, so only a written value passes.
			assertEquals(shared, prefs.getBoolean("PREFERENCE_SHARE_INTERNAL_PHOTOS", !shared));
			// The internal images uri is in the photo folder's list exactly when internal photos
			// are shared.
			assertEquals(shared, photos.listUris().contains(MediaStore.Images.Media.INTERNAL_CONTENT_URI));
		}
	}

	@Test
	public void serverNamesOfFourToElevenLettersPass() {
		ServerNameActivity serverName = Robolectric.buildActivity(ServerNameActivity.class).setup().get();
		// Three letters is too short, twelve too long, and a space or the empty string is refused
		// as well; the same screen is reused because a refused name leaves it open.
		for (String bad : new String[] { "abc", "abcdefghijkl", "my tv", "" }) {
			accept(serverName, bad);
			assertFalse(bad, prefs.contains("PREFERENCE_SERVER_NAME"));
		}
		// Four and eleven letters are the shortest and longest names that pass, each replacing the
		// stored name.
		for (String good : new String[] { "abcd", "abcdefghijk" }) {
			accept(serverName, good);
			assertEquals(good, prefs.getString("PREFERENCE_SERVER_NAME", null));
		}
	}

	@Test
	public void theDefaultLevelIsReadBackAndOpeningTheScreenWritesNothing() {
		Spinner level = (Spinner) settings().findViewById(R.id.spinnerAccessPermission);
		// With nothing stored, the spinner shows position 1 and opening the screen writes no
		// value.
		assertEquals(1, level.getSelectedItemPosition());
		assertFalse(prefs.contains("PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT"));

		prefs.edit().putString("PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT", "DEVICE_FORBIDDEN").commit();
		level = (Spinner) settings().findViewById(R.id.spinnerAccessPermission);
		// A stored "DEVICE_FORBIDDEN" selects position 2, and opening the screen leaves the stored
		// value as it was.
		assertEquals(2, level.getSelectedItemPosition());
		assertEquals("DEVICE_FORBIDDEN", prefs.getString("PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT", null));
	}
}
