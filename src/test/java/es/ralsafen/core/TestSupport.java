package es.ralsafen.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import org.jupnp.model.message.Connection;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.profile.RemoteClientInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.common.PreferencesData;
import es.ralsafen.core.content.MediaStoreContent;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.net.NetworkMonitor;
import es.ralsafen.core.net.firewall.Firewall;
import es.ralsafen.core.net.services.ContentHttpServerConnection;
import es.ralsafen.core.net.services.IMediaServerServiceListener;

/**
 * The host's part in tests. Robolectric keeps static fields from test to test while each test gets
 * a new Application, so the singletons are cleared and the app is started again for the test, with
 * the storage permission granted and Android's MediaStore played by {@link Media}.
 */
public final class TestSupport {

	/**
	 * Content of every media file: byte i is i, so a range can be checked by its values.
	 */
	public static final int FILE_SIZE = 256;

	/**
	 * The uris whose files were opened, in order.
	 */
	public static final List<String> opened = new CopyOnWriteArrayList<>();

	/**
	 * Only static helpers; no instances.
	 */
	private TestSupport() {
	}

	/**
	 * The MediaStore of a few rows (tables by path, as the code queries them): two photos of one
	 * bucket, three songs of two artists and two albums, two genres of which the first has no
	 * tracks, and one video. Tests may add rows before {@link #start}.
	 */
	public static void media() {
		// The storage state is set to mounted, the file is rewritten and the tables are emptied on
		// each call, so no rows carry over from an earlier test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		writeFile();
		opened.clear();
		Media.tables.clear();
		row("external/images/media", "_id", 1, "bucket_display_name", "Camera", "title", "Beach", "mime_type", "image/jpeg");
		row("external/images/media", "_id", 2, "bucket_display_name", "Camera", "title", "Dog", "mime_type", "image/jpeg");
		song(11, "Alpha", "Ana", "First", 101);
		song(12, "Beta", "Ana", "First", 101);
		song(13, "Gamma", "Ben", "Second", 102);
		row("external/audio/genres", "_id", 201, "name", "Empty");
		row("external/audio/genres", "_id", 202, "name", "Rock");
		row("external/audio/genres/202/members", "_id", 11);
		row("external/audio/genres/202/members", "_id", 13);
		row("external/video/media", "_id", 21, "album", "Holidays", "title", "Trip", "mime_type", "video/mp4", "duration", 60000);
	}

	public static void song(long id, String title, String artist, String album, long albumId) {
		row("external/audio/media", "_id", id, "title", title, "artist", artist, "album", album, "album_id", albumId,
				"duration", 180000, "mime_type", "audio/mpeg");
	}

	/**
	 * Puts a subtitle file (name.srt) in the subtitles folder.
	 */
	public static void subtitle(String name) throws IOException {
		// The folder name comes from the app's string, so the test follows what the app looks for.
		// mkdirs is a no-op if the folder exists, and createNewFile leaves an existing file as it
		// is.
		File folder = new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getString(R.string.new_folder_subtitles));
		folder.mkdirs();
		new File(folder, name + ".srt").createNewFile();
	}

	/**
	 * Adds a row to a table; every row is a file of {@link #FILE_SIZE} bytes.
	 */
	public static void row(String table, Object... columnsAndValues) {
		// _size and date_added are set first, so a pair given by the caller replaces them. The
		// arguments must come in name-value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		Map<String, Object> row = new HashMap<>();
		row.put("_size", FILE_SIZE);
		row.put("date_added", 1500000000L);
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
		// The display name is always the title, and null for rows without one, such as genres.
		row.put("_display_name", row.get("title"));
		Media.tables.computeIfAbsent(table, t -> new ArrayList<>()).add(row);
	}

	/**
	 * Starts the app as Android would with the permission already granted: the provider is
	 * registered, the singletons are cleared, the Application's onCreate runs again and the file
	 * manager indexes the MediaStore.
	 */
	public static Application start() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission and the provider must both exist before onCreate, since onCreate starts
		// the indexing that queries "media".
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Robolectric.buildContentProvider(Media.class).create("media");
		freshCore(app);
		// Returns only once the file manager has finished indexing, within idleUntil's time limit.
		idleUntil(() -> FileManager.getInstance(app).isIsFileManagerReady());
		return app;
	}

	/**
	 * Clears the singletons and lets the application build them again on its own context; every
	 * test that meets the core starts with it.
	 */
	public static void freshCore(Application application) {
		// Clearing must come first: otherwise onCreate would reuse singletons bound to an earlier
		// test's Application.
		clearSingletons();
		application.onCreate();
	}

	/**
	 * Clears the singletons, so that the next getInstance builds them for the Application of its
	 * test; a test that does not always start the app calls it after itself.
	 */
	public static void clearSingletons() {
		for (Class<?> singleton : new Class<?>[] {MediaServerCoreManager.class, FileManager.class, Firewall.class,
				NetworkMonitor.class, FeatureManager.class, PreferencesData.class}) {
			try {
				// Each of these classes must have a static field named mInstance. A missing one
				// fails the test with an AssertionError.
				Field field = singleton.getDeclaredField("mInstance");
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The content tree, built as the media server builds it (ContentHttpServerConnection).
	 */
	public static MediaStoreContent content(Application app) {
		try {
			// The constructor is private, so it is opened by reflection. The listener is null, so
			// only the content is used.
			Constructor<ContentHttpServerConnection> constructor = ContentHttpServerConnection.class
					.getDeclaredConstructor(Context.class, IMediaServerServiceListener.class);
			constructor.setAccessible(true);
			return constructor.newInstance(app, null).getContent();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The host's part for a service: it hands the service's binder to whoever binds it; the test
	 * creates the service where Android would.
	 */
	public static <T extends Service> ServiceController<T> host(Application app, Class<T> type) {
		ServiceController<T> controller = Robolectric.buildService(type);
		Intent intent = new Intent(app, type);
		// Binding the intent hands out the service's binder even before create. The caller creates
		// and destroys the service itself.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), controller.get().onBind(intent));
		return controller;
	}

	/**
	 * A UPnP caller at that address, with those request headers, as jUPnP hands it to an action.
	 */
	public static RemoteClientInfo client(final InetAddress address, UpnpHeaders headers) {
		return new RemoteClientInfo(new Connection() {
			public boolean isOpen() {
				return true;
			}

			public InetAddress getRemoteAddress() {
				return address;
			}

			// Only the remote address is given; the local address is null.
			public InetAddress getLocalAddress() {
				return null;
			}
		}, headers);
	}

	/**
	 * Runs the main looper until the condition holds, while background threads do their part.
	 */
	public static void idleUntil(Callable<Boolean> condition) {
		// The limit is 20 s. An AssertionError from the timeout is an Error, not an Exception, so
		// it leaves the loop as it is; exceptions thrown by the condition are wrapped.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// One more idle runs whatever was posted while the condition turned true.
		ShadowLooper.idleMainLooper();
	}

	private static File file() {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media.bin");
	}

	private static void writeFile() {
		byte[] bytes = new byte[FILE_SIZE];
		for (int i = 0; i < bytes.length; i++) {
			// Byte i holds i truncated to 8 bits. For example, byte 200 is stored as -56 and reads
			// back as 200 when masked with 0xFF.
			bytes[i] = (byte) i;
		}
		try (FileOutputStream out = new FileOutputStream(file())) {
			out.write(bytes);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Android's MediaStore provider ("media"): rows by path, any other path is an empty table, and
	 * a row's file is opened by its uri (table/id).
	 */
	public static class Media extends ContentProvider {

		/**
		 * Static, so it lives across provider instances; media() empties it.
		 */
		static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map<String, Object> row : tables.getOrDefault(uri.getPath().substring(1), new ArrayList<>())) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every uri is recorded, even one that then fails.
			opened.add(uri.toString());
			String path = uri.getPath().substring(1);
			String table = path.substring(0, path.lastIndexOf('/'));
			for (Map<String, Object> row : tables.getOrDefault(table, new ArrayList<>())) {
				// String.valueOf matches ids given as int or long alike, for example 1 and 11L.
				if (String.valueOf(row.get("_id")).equals(uri.getLastPathSegment())) {
					return ParcelFileDescriptor.open(file(), ParcelFileDescriptor.MODE_READ_ONLY);
				}
			}
			throw new FileNotFoundException(uri.toString());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
