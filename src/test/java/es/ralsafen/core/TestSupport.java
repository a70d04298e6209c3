package es.ralsafen.core;

import android.app.Application;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.net.NetworkMonitor;
import es.ralsafen.core.net.firewall.Firewall;

/**
 * Robolectric keeps static fields from one test to the next while each test gets a new
 * Application, whose onCreate then meets the singletons of the test before.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * For @Before: when the Application met the singletons of an earlier test, drops them and
	 * starts it again, as Android does.
	 */
	public static void restartApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (FileManager.getInstance(app).getContext() != app.getApplicationContext()) {
			dropSingletons();
			app.onCreate();
		}
	}

	/** For @After: leaves no singleton of this test's Application to the next test. */
	public static void dropSingletons() throws Exception {
		for (Class<?> singleton : new Class<?>[] { MediaServerCoreManager.class, Firewall.class, FileManager.class,
				NetworkMonitor.class, FeatureManager.class }) {
			Field instance = singleton.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}
}
