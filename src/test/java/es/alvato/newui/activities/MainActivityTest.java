/*
 * Each test begins with rebuilt singletons and drives MainActivity through its drawer or its
 * floating play button. The first test checks the header lines and each drawer item's destination.
 * The second starts and stops the server with Wi-Fi up and the agreement accepted, hosting the
 * three services itself and creating the media service only after the first click, so the starting
 * state can be seen before the started one. The third presses play with no Wi-Fi set and follows
 * the warning to the Wi-Fi settings.
 */
package es.alvato.newui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import es.alvato.R;
import es.alvato.newui.activities.settings.SettingsActivity;
import es.ralsafen.core.TestSupport;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.net.services.HttpServerService;
import es.ralsafen.core.net.services.MediaServerService;
import es.ralsafen.core.net.services.customupnp.AndroidThreadedUpnpServiceImpl;
import es.ralsafen.core.newui.activities.GeneralHelpActivity;
import es.ralsafen.core.newui.fragment.file_manager.FilesManagerFragment;
import es.ralsafen.core.newui.fragment.firewall.FirewallManagerFragment;

/**
 * The main screen behind the agreement: the drawer's header and items, and the play button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshCore(RuntimeEnvironment.getApplication());
	}

	@Test
	public void drawerShowsTheServerAndOpensFilesFirewallSettingsAndHelp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
		TextView firstLine = (TextView) navigationView.getHeaderView(0).findViewById(R.id.firstLineTextNavigationDrawer);
		// Nothing is stored yet, so the header shows the default server name and the off label.
		assertEquals(activity.getString(R.string.default_server_name), firstLine.getText().toString());
		assertEquals(activity.getString(R.string.new_label_off),
				((TextView) navigationView.getHeaderView(0).findViewById(R.id.secondLineTextNavigationDrawer)).getText().toString());
		// The header follows a new name even after a garbage collection.
		System.gc();
		// The header is read straight after commit with no looper idling, so the new name must
		// reach it during the commit itself.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("PREFERENCE_SERVER_NAME", "Kitchen").commit();
		assertEquals("Kitchen", firstLine.getText().toString());

		Menu menu = navigationView.getMenu();
		// The files screen is the one shown when the activity starts.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FilesManagerFragment);
		menu.performIdentifierAction(R.id.nav_firewall, 0);
		// The fragment swap is posted, so the looper runs before the new fragment is looked up;
		// the settings and help items start activities, which the shadow records at once.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FirewallManagerFragment);
		menu.performIdentifierAction(R.id.nav_files, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof FilesManagerFragment);
		menu.performIdentifierAction(R.id.nav_settings, 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		menu.performIdentifierAction(R.id.nav_help, 0);
		assertEquals(GeneralHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playStartsAndStopsTheServerOnWifiWithTheDisclaimerAccepted() {
		Application application = RuntimeEnvironment.getApplication();
		// With the agreement accepted, pressing play goes on toward starting the server.
		PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("PREFERENCE_DISCLAIMER_ACCEPTED", true).commit();
		ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The broadcast lets anything watching connectivity see the connected Wi-Fi network set
		// just above.
		application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// AsyncTasks then run on the calling thread, so their work is done by the time execute
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView secondLine = (TextView) ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0)
				.findViewById(R.id.secondLineTextNavigationDrawer);
		// The host's part; the server starts the UPnP stack, so this runs only inside ../shared/lan.
		ServiceController<HttpServerService> http = TestSupport.host(application, HttpServerService.class).create();
		ServiceController<AndroidThreadedUpnpServiceImpl> upnp = TestSupport.host(application, AndroidThreadedUpnpServiceImpl.class).create();
		ServiceController<MediaServerService> media = TestSupport.host(application, MediaServerService.class);

		activity.findViewById(R.id.fab).performClick();
		// Right after the click the manager reports starting, since the media service that
		// completes the start does not exist yet.
		assertTrue(MediaServerCoreManager.getInstance(application).isServerStarting());
		media.create();
		// Creating the media service lets the start finish; idleUntil polls for up to 20 seconds
		// while draining the looper.
		TestSupport.idleUntil(() -> MediaServerCoreManager.getInstance(application).isServerStarted());
		assertEquals(activity.getString(R.string.new_label_on), secondLine.getText().toString());

		// A second press while started stops the server.
		activity.findViewById(R.id.fab).performClick();
		ShadowLooper.idleMainLooper();
		// The services are destroyed before checking that the manager reports stopped and the
		// header shows off.
		media.destroy();
		http.destroy();
		upnp.destroy();
		assertFalse(MediaServerCoreManager.getInstance(application).isServerStarted());
		assertEquals(activity.getString(R.string.new_label_off), secondLine.getText().toString());
	}

	@Test
	public void playWithoutWifiShowsTheWifiDialog() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// No Wi-Fi network is set in this test, so the press shows the Wi-Fi warning instead of
		// starting.
		activity.findViewById(R.id.fab).performClick();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.new_warning_wifi_disable),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The positive button opens the system Wi-Fi settings and leaves the server not starting.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(MediaServerCoreManager.getInstance(activity).isServerStarting());
	}
}
