/*
 * Checks that MediaServer makes its UPnP UDN once, stores its identifier under
 * PREFERENCE_UPNP_UDN, and that a later MediaServer on the same application reuses it.
 */
package es.ralsafen.core.net.servers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.types.UDN;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.ralsafen.core.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

	@Test
	public void theUdnIsMadeOnceAndKeptAcrossRestarts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.freshCore(app);
		UDN udn = new MediaServer(null, app).getUdn();
		assertEquals(udn.getIdentifierString(), PreferenceManager.getDefaultSharedPreferences(app).getString("PREFERENCE_UPNP_UDN", null));
		// The second instance stands for a restart; an equal UDN shows it read the stored
		// identifier instead of making a new one.
		assertEquals(udn, new MediaServer(null, app).getUdn());
	}
}
