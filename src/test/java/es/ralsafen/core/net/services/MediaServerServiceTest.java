/*
 * Checks that MediaServerService tells its listener, here the core manager, that the server has
 * started only after both the HTTP and the UPnP halves have reported in. Both halves are made
 * unbindable, and the test makes the two reports itself. After each report it idles the main
 * looper, so anything the report posts is delivered before the check.
 */
package es.ralsafen.core.net.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import es.ralsafen.core.TestSupport;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.net.services.customupnp.AndroidThreadedUpnpServiceImpl;

@RunWith(RobolectricTestRunner.class)
public class MediaServerServiceTest {

	@Test
	public void theServerIsStartedOnlyWhenBothHalvesReport() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.freshCore(app);
		// The host binds neither half; the test reports for them.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, HttpServerService.class));
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, AndroidThreadedUpnpServiceImpl.class));
		MediaServerService service = Robolectric.buildService(MediaServerService.class).create().get();
		MediaServerCoreManager manager = MediaServerCoreManager.getInstance(app);
		// Registering the manager makes its isServerStarted follow what the service tells its
		// listeners.
		service.addMediaServerListener(manager);

		service.onServiceStarted(IMediaServerServiceListener.Service.HTTP);
		ShadowLooper.idleMainLooper();
		assertFalse(manager.isServerStarted());
		service.onServiceStarted(IMediaServerServiceListener.Service.UPNP);
		ShadowLooper.idleMainLooper();
		assertTrue(manager.isServerStarted());

		// The start thread ends by binding both halves.
		for (int i = 0; i < 100 && shadowOf(app).getBoundServiceConnections().size() < 2; i++) {
			Thread.sleep(50);
		}
	}
}
