/*
 * Checks that NetworkMonitor, after a connectivity broadcast reports no active network, keeps
 * reporting the network as available while it retries. The receiver itself returns without waiting
 * for those retries, so the main thread goes on, and the loss is reported only after they end.
 */
package es.ralsafen.core.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import es.ralsafen.core.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

	@Test
	public void aLostConnectionIsRetriedWhileTheMainThreadGoesOn() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The active network is connected before the monitor is made, so it starts out seeing a
		// network.
		TestSupport.freshCore(app);
		NetworkMonitor monitor = NetworkMonitor.getInstance(app);

		// Clearing the active network and broadcasting CONNECTIVITY_ACTION stands for a lost
		// connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// The receiver has returned while its retries still wait.
		assertTrue(monitor.isNetworkAvailable());
		// Polls until the retries are over and the loss is reported.
		TestSupport.idleUntil(() -> !monitor.isNetworkAvailable());
	}
}
