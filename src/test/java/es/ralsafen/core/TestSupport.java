package es.ralsafen.core;

import android.app.Application;

import java.lang.reflect.Field;

import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.net.NetworkMonitor;
import es.ralsafen.core.net.firewall.Firewall;

/**
 * The core's singletons live in static fields, which outlive a test in Robolectric's sandbox while
 * each test gets a new Application; at its end Robolectric terminates the Application, and with it
 * the core it holds. So every test starts with freshCore.
 */
public final class TestSupport {

	/** Clears the singletons and lets the application build them again on its own context. */
	public static void freshCore(Application application) throws Exception {
		for (Class<?> type : new Class<?>[] { MediaServerCoreManager.class, NetworkMonitor.class,
				Firewall.class, FileManager.class, FeatureManager.class }) {
			Field instance = type.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		application.onCreate();
	}
}
