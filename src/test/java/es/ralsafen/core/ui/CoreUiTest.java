/*
 * Tests three older core screens started directly. setWifi sets or clears a connected Wi-Fi
 * network on the shadow ConnectivityManager, broadcasts the connectivity change and idles. The
 * server test uses it to drop and restore the network around a pending start. The dialog test
 * checks that the restart dialog's checkbox writes only its own preference, and the music test
 * counts album-art streams opened and closed while every row is built.
 */
package es.ralsafen.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import es.ralsafen.core.R;
import es.ralsafen.core.TestSupport;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.net.services.MediaServerService;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener.AlertDialogType;

/**
 * The older screens of the core, started directly: the server screen, the restart dialog and the
 * music list.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreUiTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		TestSupport.media();
		TestSupport.start();
	}

	private void setWifi(boolean connected) {
		// Connected gives an active Wi-Fi NetworkInfo in the CONNECTED state; disconnected leaves
		// no active network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
		// Receivers only hear of the change through this broadcast, and idling delivers it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theServerSwitchedOnStartsAgainWhenTheNetworkComesBack() {
		prefs.edit().putBoolean("PREFERENCE_DISCLAIMER_ACCEPTED", true).commit();
		setWifi(true);
		// The host does not create the media service here, so a start stays pending.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaServerService.class));
		// AsyncTasks run on the thread that executes them, so their work is done before the call
		// that starts them returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MediaServerCoreManager manager = MediaServerCoreManager.getInstance(app);
		ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();

		activity.findViewById(R.id.switch_server_status).performClick();
		assertTrue(manager.isServerStarting());
		setWifi(false);
		// The loss is reported after the network monitor's retries.
		TestSupport.idleUntil(() -> !manager.isServerStarting());
		setWifi(true);
		// The network coming back is enough to make the start pending again, with no second click.
		assertTrue(manager.isServerStarting());
	}

	@Test
	public void theRestartDialogStoresItsOwnDontShowAgain() {
		ServerNameActivity activity = Robolectric.buildActivity(ServerNameActivity.class).setup().get();
		activity.showFragmentDialog(AlertDialogType.NEED_TO_RESTART, new Bundle());
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.skip)).performClick();
		// The default is true, so false means the checkbox wrote this key.
		assertFalse(prefs.getBoolean("PREFERENCE_SHOW_NEED_TO_RESTART_SERVER_CHECKBOX", true));
		// The disclaimer's key stays unwritten, so the dialog keeps to its own key.
		assertFalse(prefs.contains("PREFERENCE_SHOW_DISCLAIMER_CHECKBOX"));
	}

	@Test
	public void aMusicRowClosesItsAlbumArtWhetherItDecodesOrNot() {
		final AtomicInteger opened = new AtomicInteger();
		final AtomicInteger closed = new AtomicInteger();
		// Album 101 holds the first two songs; its art is a few bytes that are no image.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://media/external/audio/albumart/101"), () -> {
			opened.incrementAndGet();
			// close is overridden to count, so a stream never closed leaves closed behind opened.
			return new ByteArrayInputStream(new byte[] { 1, 2, 3 }) {
				@Override
				public void close() {
					closed.incrementAndGet();
				}
			};
		});
		FileManagerMusicActivity activity = Robolectric.buildActivity(FileManagerMusicActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.ExpandableListViewFoldersMusic);

		// Each row is built with no view to reuse, so every song row is made fresh.
		for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
			for (int child = 0; child < list.getExpandableListAdapter().getChildrenCount(group); child++) {
				list.getExpandableListAdapter().getChildView(group, child, false, null, list);
			}
		}
		// Equal counts mean every opened art stream was closed, whether or not it decoded.
		assertTrue(opened.get() > 0);
		assertEquals(opened.get(), closed.get());
	}
}
