package es.ralsafen.core;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.common.PreferencesData;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.net.NetworkMonitor;
import es.ralsafen.core.net.firewall.Firewall;

/**
 * Robolectric keeps the core's singletons from one test to the next while each test gets a new
 * Application: these start each test as a fresh process does.
 */
public final class TestSupport {

	/** In @Before: clears the singletons and creates the Application's core again. */
	public static void freshProcess() throws Exception {
		clearSingletons();
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** In @After: the next test's Application starts without this test's singletons. */
	public static void clearSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] { MediaServerCoreManager.class, NetworkMonitor.class, Firewall.class,
				FileManager.class, FeatureManager.class, PreferencesData.class }) {
			Field field = c.getDeclaredField("mInstance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}
}
