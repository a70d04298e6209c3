/*
 * Drives the ContentDirectory that MediaServer builds over the MediaStore rows from TestSupport.
 * It covers browse and search run through jUPnP action executors or called directly, streaming
 * through the app's HTTP server, the firewall's handling of callers, Samsung DIDL, subtitle
 * storage, and how container rebuilds and share events take turns. Most tests call start with a
 * client profile: it starts the app, lets the TV address in as a known allowed device, and builds
 * the content connection and the device's ContentDirectory service. tearDown clears the singletons
 * so the next test starts fresh.
 */
package es.ralsafen.core.net.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.HttpVersion;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.action.RemoteActionInvocation;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.profile.RemoteClientInfo;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

import es.ralsafen.core.R;
import es.ralsafen.core.TestSupport;
import es.ralsafen.core.content.ContentDirectory;
import es.ralsafen.core.content.IContainerListener;
import es.ralsafen.core.content.MediaStoreObservers;
import es.ralsafen.core.content.RootContainer;
import es.ralsafen.core.content.music.MusicContainer;
import es.ralsafen.core.content.photos.PhotosContainer;
import es.ralsafen.core.content.videos.VideosContainer;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.filemanager.IContentTypes.ContentType;
import es.ralsafen.core.filemanager.database.FileSubtitlesDataBaseHandler;
import es.ralsafen.core.filemanager.subtitles.ISubtitle;
import es.ralsafen.core.filemanager.subtitles.Subtitle;
import es.ralsafen.core.net.firewall.Firewall;
import es.ralsafen.core.net.firewall.device.DeviceFirewall;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData.PermissionLevel;
import es.ralsafen.core.net.firewall.device.IProfileData.Profile;
import es.ralsafen.core.net.servers.HttpServer;
import es.ralsafen.core.net.servers.MediaServer;

/**
 * Browse, search and streaming of the shared media, on the tree that the app builds from the
 * MediaStore (TestSupport's provider), as a DLNA client reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDirectoryTest {

	private static final String TV = "127.0.0.3";

	/**
	 * These four fields are set by start, so a test that does not call start must not use them.
	 */
	private Application app;
	private ContentHttpServerConnection connection;
	private LocalService service;
	private ContentDirectory directory;

	@Before
	public void setUp() {
		// The MediaStore rows are laid down before each test. Some tests add songs or subtitles
		// after this and before start.
		TestSupport.media();
	}

	@After
	public void tearDown() {
		// Clears the singletons that start filled, so state does not leak into the next test.
		TestSupport.clearSingletons();
	}

	/** Starts the app, lets the TV in, and builds the content as the media server does. */
	private void start(Profile profile) throws Exception {
		app = TestSupport.start();
		// The TV is known and allowed, so its browses return content. The profile chooses the DIDL
		// flavour it receives.
		Firewall.getInstance(app).addDeviceKnown(new DeviceFirewall("tv", TV, "TV", PermissionLevel.DEVICE_ALLOWED, profile));
		connection = new ContentHttpServerConnection(app, null);
		// Finds the ContentDirectory service by id on the device that MediaServer creates around
		// the connection's content.
		service = new MediaServer(connection.getContent(), app).createDevice().findService(new UDAServiceId("ContentDirectory"));
		directory = (ContentDirectory) service.getManager().getImplementation();
	}

	/** A client's UPnP action, run as jUPnP runs it: by the executor bound to the one action of that name. */
	private ActionInvocation<LocalService> invoke(String name, RemoteClientInfo client, String... inputs) throws Exception {
		// LocalService keeps its executors in a private map, which is read by reflection to check
		// that exactly one action has this name, so getExecutor(name) is unambiguous.
		Field executors = LocalService.class.getDeclaredField("actionExecutors");
		executors.setAccessible(true);
		assertEquals(name, 1, ((Map<Action, ?>) executors.get(service)).keySet().stream().filter(a -> a.getName().equals(name)).count());
		ActionInvocation<LocalService> invocation = new RemoteActionInvocation(service.getAction(name), client);
		// The inputs come as name-value pairs. For example, "ObjectID", "0" sets ObjectID to "0";
		// with an odd count the last name has no value and the loop throws.
		for (int i = 0; i < inputs.length; i += 2) {
			invocation.setInput(inputs[i], inputs[i + 1]);
		}
		service.getExecutor(name).execute(invocation);
		// The executor records a failure on the invocation instead of throwing it, so it is
		// rethrown here to fail the test.
		if (invocation.getFailure() != null) {
			throw invocation.getFailure();
		}
		return invocation;
	}

	private static RemoteClientInfo client(String host) throws Exception {
		// A caller at the given address with no extra headers.
		return TestSupport.client(InetAddress.getByName(host), new UpnpHeaders());
	}

	private BrowseResult browse(String id, BrowseFlag flag, long first, long max, String host) throws Exception {
		// Calls browse directly with the "*" filter and null sort criteria, bypassing the UPnP
		// action layer.
		return directory.browse(id, flag, "*", first, max, null, client(host));
	}

	private static DIDLContent parse(BrowseResult result) throws Exception {
		return new DIDLParser().parse(result.getResult());
	}

	@Test
	public void aClientBrowsesTheWholeTree() throws Exception {
		start(Profile.GENERIC);
		Set<String> containers = new TreeSet<>();
		Set<String> items = new TreeSet<>();
		List<String> ids = new ArrayList<>();
		ids.add("0");
		// A breadth-first walk: each browsed container appends its child container ids, and the
		// loop ends once no new ids appear. RequestedCount "0" asks for all children.
		for (int i = 0; i < ids.size(); i++) {
			DIDLContent didl = new DIDLParser().parse((String) invoke("Browse", client(TV), "ObjectID", ids.get(i),
					"BrowseFlag", "BrowseDirectChildren", "Filter", "*", "StartingIndex", "0", "RequestedCount", "0",
					"SortCriteria", "").getOutput("Result").getValue());
			for (Container container : didl.getContainers()) {
				containers.add(container.getTitle());
				ids.add(container.getId());
				// Each container's advertised childCount must match the number of children that a
				// direct browse of it returns.
				assertEquals(container.getTitle(), (long) container.getChildCount(),
						parse(browse(container.getId(), BrowseFlag.DIRECT_CHILDREN, 0, 0, TV)).getCount());
			}
			for (Item item : didl.getItems()) {
				items.add(item.getTitle());
				// Streamed from the app's HTTP server under the item's id.
				boolean streamed = false;
				// At least one resource of each item must point at the app's HTTP server port with
				// the path /<item id>.
				for (Res res : item.getResources()) {
					URL url = new URL(res.getValue());
					assertEquals(HttpServer.HTTP_SERVER_PORT, url.getPort());
					streamed |= url.getPath().equals("/" + item.getId());
				}
				assertTrue(item.getTitle(), streamed);
			}
		}
		// Six items in all across music, photos and videos, taken from the MediaStore rows.
		assertEquals(new TreeSet<>(List.of("Alpha", "Beach", "Beta", "Dog", "Gamma", "Trip")), items);
		// Music: Albums, All, Genres (the genre without tracks left out), Artists with a folder
		// each for all their songs and for each album.
		assertTrue(containers.containsAll(List.of("Camera", "Holidays", "First", "Second", "Rock", "Ana", "Ben",
				app.getString(R.string.new_label_music_all))));
		// The genre with no tracks must not appear as a container.
		assertFalse(containers.contains("Empty"));
	}

	@Test
	public void anXboxSearchForAnArtistsSongsAnswersWithThem() throws Exception {
		start(Profile.GENERIC);
		RemoteClientInfo xbox = client(TV);
		// An Xbox user agent, used with a search in container "1" for one artist's audio items.
		xbox.setRequestUserAgent("Xbox/2.0.4548.0 UPnP/1.0 Xbox/2.0.4548.0");

		ActionInvocation<LocalService> search = invoke("Search", xbox, "ContainerID", "1", "SearchCriteria",
				"(upnp:class derivedfrom \"object.item.audioItem\") and (upnp:artist = \"Ana\")", "Filter", "*",
				"StartingIndex", "0", "RequestedCount", "0", "SortCriteria", "");

		// Ana has two songs, and they come back in the order Alpha, Beta.
		assertEquals(2L, ((UnsignedIntegerFourBytes) search.getOutput("NumberReturned").getValue()).getValue().longValue());
		DIDLContent didl = new DIDLParser().parse((String) search.getOutput("Result").getValue());
		assertEquals("Alpha", didl.getItems().get(0).getTitle());
		assertEquals("Beta", didl.getItems().get(1).getTitle());
	}

	@Test
	public void aRangeIsStreamedOverHttpAndAForbiddenHostGets404() throws Exception {
		start(Profile.GENERIC);
		HttpServerService service = Robolectric.buildService(HttpServerService.class).create().get();
		// Robolectric's network is no Wi-Fi: the monitor's callback starts the server.
		service.onNetworkConnected(null, null);
		connection.onServiceConnected(null, service.onBind(new Intent()));
		try {
			Item song = connection.getContent().getRootContainer().getMusicContainer().getAllMusicContainer().getItems().get(0);
			URL url = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), HttpServer.HTTP_SERVER_PORT,
					"/" + song.getId());

			HttpURLConnection get = (HttpURLConnection) url.openConnection();
			// "bytes=10-19" is inclusive, so the 206 partial response carries ten bytes, and the
			// expected body is the bytes 10 through 19.
			get.setRequestProperty("Range", "bytes=10-19");
			assertEquals(206, get.getResponseCode());
			byte[] body;
			try (InputStream in = get.getInputStream()) {
				body = in.readAllBytes();
			}
			assertArrayEquals(new byte[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 19}, body);
			assertEquals("audio/mpeg", get.getContentType());

			Firewall.getInstance(app).addDeviceKnown(new DeviceFirewall("me", InetAddress.getLoopbackAddress().getHostAddress(),
					"Me", PermissionLevel.DEVICE_FORBIDDEN, Profile.GENERIC));
			// Once the loopback caller is forbidden, the same URL answers 404.
			assertEquals(404, ((HttpURLConnection) url.openConnection()).getResponseCode());
		} finally {
			// Destroyed in finally so the server's port is freed even when an assert fails.
			service.onDestroy();
		}
	}

	@Test
	public void browsePagesAtMostAHundredAndMetadataIsTheObjectItself() throws Exception {
		// Adds 101 songs with ids 1000 to 1100 on album 103, "Third", before start reads the
		// store.
		for (int i = 0; i < 101; i++) {
			TestSupport.song(1000 + i, "Song " + i, "Cid", "Third", 103);
		}
		start(Profile.GENERIC);
		String allMusic = connection.getContent().getRootContainer().getMusicContainer().getAllMusicContainer().getId();

		BrowseResult page = browse(allMusic, BrowseFlag.DIRECT_CHILDREN, 0, 500, TV);
		// 500 were asked for but only 100 are returned. The total of 104 is these 101 songs plus
		// the three already present.
		assertEquals(100, page.getCount().getValue().longValue());
		assertEquals(104, page.getTotalMatches().getValue().longValue());
		// Starting at 100, the remaining 4 are returned.
		assertEquals(4, browse(allMusic, BrowseFlag.DIRECT_CHILDREN, 100, 500, TV).getCount().getValue().longValue());

		BrowseResult metadata = browse(allMusic, BrowseFlag.METADATA, 0, 0, TV);
		// A METADATA browse returns the object itself: one match, which is the container, and no
		// items.
		assertEquals(1, metadata.getTotalMatches().getValue().longValue());
		assertEquals(allMusic, parse(metadata).getContainers().get(0).getId());
		assertTrue(parse(metadata).getItems().isEmpty());
	}

	@Test
	public void anUnknownCallerIsPendingAndGetsNothingAsDoesAForbiddenOne() throws Exception {
		start(Profile.GENERIC);
		Firewall firewall = Firewall.getInstance(app);
		firewall.addDeviceKnown(new DeviceFirewall("pc", "127.0.0.4", "PC", PermissionLevel.DEVICE_FORBIDDEN, Profile.GENERIC));

		BrowseResult unknown = browse("0", BrowseFlag.DIRECT_CHILDREN, 0, 0, "127.0.0.2");
		assertEquals(0, unknown.getTotalMatches().getValue().longValue());
		assertTrue(parse(unknown).getContainers().isEmpty());
		assertEquals(1, firewall.listDevicesPending().size());
		assertEquals("127.0.0.2", firewall.listDevicesPending().get(0).getHost());

		// A forbidden caller also gets nothing, and is not added to pending, so the count stays at
		// 1.
		assertEquals(0, browse("0", BrowseFlag.DIRECT_CHILDREN, 0, 0, "127.0.0.4").getTotalMatches().getValue().longValue());
		assertEquals(1, firewall.listDevicesPending().size());
		// The allowed TV sees the root's three children.
		assertEquals(3, browse("0", BrowseFlag.DIRECT_CHILDREN, 0, 0, TV).getTotalMatches().getValue().longValue());
	}

	@Test
	public void aSamsungTvGetsWellFormedDidlWithTheSelectedSubtitle() throws Exception {
		TestSupport.subtitle("Trip");
		start(Profile.SAMSUNG);
		// The subtitle is selected before the browse, so the video DIDL carries caption info.
		FileManager.getInstance(app).getSubtitleManager().getSubtitle("Trip").setSelected(true);
		String allVideos = connection.getContent().getRootContainer().getVideoContainer().getAllVideosContainer().getId();

		String xml = browse(allVideos, BrowseFlag.DIRECT_CHILDREN, 0, 0, TV).getResult();

		// The Samsung flavour, whose header names upnp first.
		assertTrue(xml, xml.startsWith("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp="));
		// The Samsung caption element names the srt type.
		assertTrue(xml, xml.contains("<sec:CaptionInfoEx sec:type=\"srt\">"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// A namespace-aware parse throws on malformed XML or an undeclared prefix, so the sec:
		// elements must have their namespace declared.
		factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void newContentIsSharedOnlyWhenTheSettingSaysSo() throws Exception {
		// The setting is turned off before start, so nothing new gets shared and All Music browses
		// empty.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT", false).commit();
		start(Profile.GENERIC);

		assertEquals(0, browse(connection.getContent().getRootContainer().getMusicContainer().getAllMusicContainer().getId(),
				BrowseFlag.DIRECT_CHILDREN, 0, 0, TV).getTotalMatches().getValue().longValue());
	}

	@Test
	public void musicAlbumArtIsLookedUpByTheAlbumId() throws Exception {
		start(Profile.GENERIC);
		Item song = connection.getContent().getRootContainer().getMusicContainer().getAllMusicContainer().getItems().get(0);
		// Clears the recorded opened URIs so that only those opened by this one request are left.
		TestSupport.opened.clear();

		connection.getContent().handle(new BasicHttpRequest("GET", "/" + song.getId() + "?albumArt=true", HttpVersion.HTTP_1_1),
				new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK"), new BasicHttpContext());

		// The album-art request opens the albumart URI of the first song's album, 101, rather than
		// the song itself.
		assertEquals(List.of("content://media/external/audio/albumart/101"), TestSupport.opened);
	}

	@Test
	public void subtitleNamesAreStoredInOneFormSoEverySelectionIsKept() {
		FileSubtitlesDataBaseHandler db = new FileSubtitlesDataBaseHandler(RuntimeEnvironment.getApplication());
		// Film: created while the folder is watched; Show: found when the folder is first read.
		ISubtitle film = subtitle("Film");
		db.addFileSubtitle(film);
		ISubtitle show = subtitle("Show");
		db.addCollectionOfFiles(List.of(show));

		film.setSelected(true);
		db.updateSubtitleFile(film);
		show.setSelected(true);
		db.updateSubtitleFile(show);
		show.setSelected(false);
		// Show is selected and then unselected, so its last update must win.
		db.updateSubtitleFile(show);

		List<ISubtitle> stored = db.getAllSubtitleFiles();
		// Two rows, each keeping its own latest selection: Film selected and Show not.
		assertEquals(2, stored.size());
		assertTrue(stored.get(stored.indexOf(film)).isSelected());
		assertFalse(stored.get(stored.indexOf(show)).isSelected());
		db.deleteSubtitleFile(film);
		// Deleting Film leaves only Show.
		assertEquals(List.of(show), db.getAllSubtitleFiles());
	}

	@Test
	public void aRebuildAndAShareEventChangeTheListsOneAfterTheOther() throws Exception {
		start(Profile.GENERIC);
		RootContainer root = connection.getContent().getRootContainer();
		FileManager files = FileManager.getInstance(app);
		MusicContainer music = root.getMusicContainer();
		// Each container kind is checked with its own listener, its own rebuild and its own share
		// event.
		assertOneChangeAtATime(music::addListener, music::updateFromFileManager,
				() -> music.onFileSharedEvent(files.getFolderMusic().listFilesShared().get(0), ContentType.AUDIO));
		PhotosContainer photos = root.getPhotosContainer();
		assertOneChangeAtATime(photos::addListener, photos::updateFromFileManager,
				() -> photos.onFileSharedEvent(files.getFolderPhotos().listFilesShared().get(0), ContentType.IMAGES));
		VideosContainer videos = root.getVideoContainer();
		assertOneChangeAtATime(videos::addListener, videos::updateFromFileManager,
				() -> videos.onFileSharedEvent(files.getFolderVideos().listFilesShared().get(0), ContentType.VIDEO));
	}

	/** Runs the event on this thread while the rebuild, on another, holds still in its start event. */
	private static void assertOneChangeAtATime(Consumer<IContainerListener> listen, Runnable rebuild, Runnable event)
			throws Exception {
		// The listener counts open start/finish brackets, and overlapped records any start that
		// came while another bracket was still open.
		CountDownLatch rebuilding = new CountDownLatch(1);
		AtomicInteger running = new AtomicInteger();
		AtomicBoolean overlapped = new AtomicBoolean();
		Thread thread = new Thread(rebuild);
		listen.accept(new IContainerListener() {
			public void onContainerStartRefresh(ContentType type) {
				// A count above zero before incrementing means another change has already started
				// and not finished.
				if (running.getAndIncrement() > 0) {
					overlapped.set(true);
				}
				// Only the rebuild thread pauses, for 300 ms inside its start event, which gives
				// the event on the test thread time to run while the rebuild holds still.
				if (Thread.currentThread() == thread) {
					rebuilding.countDown();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}

			public void onContainerFinnishRefresh(ContentType type) {
				running.decrementAndGet();
			}
		});
		thread.start();
		// Waits until the rebuild is inside its start event, so the event runs while the rebuild
		// is under way.
		rebuilding.await();
		event.run();
		// Joins before asserting so that both changes have finished.
		thread.join();
		assertFalse(overlapped.get());
	}

	@Test
	public void theFirstResourceOfEachItemIsItsOwnFile() throws Exception {
		TestSupport.subtitle("Trip");
		start(Profile.GENERIC);
		FileManager.getInstance(app).getSubtitleManager().getSubtitle("Trip").setSelected(true);
		RootContainer root = connection.getContent().getRootContainer();

		for (Container all : List.of(root.getVideoContainer().getAllVideosContainer(),
				root.getMusicContainer().getAllMusicContainer())) {
			for (Item item : parse(browse(all.getId(), BrowseFlag.DIRECT_CHILDREN, 0, 0, TV)).getItems()) {
				// The first resource is the item's own file, /<item id>, even for the video that
				// has a subtitle selected.
				assertEquals(item.getTitle(), "/" + item.getId(), new URL(item.getFirstResource().getValue()).getPath());
			}
		}
	}

	@Test
	public void pagingRunsOverTheContainersAndThenTheItems() throws Exception {
		start(Profile.GENERIC);
		MusicContainer music = connection.getContent().getRootContainer().getMusicContainer();
		// Copies every song into the music container's own items, so it now holds containers and
		// items together.
		music.getItems().addAll(music.getAllMusicContainer().getItems());

		// Four containers and three songs: from the third child on, two containers and the songs.
		BrowseResult page = browse(music.getId(), BrowseFlag.DIRECT_CHILDREN, 2, 0, TV);
		// Four containers and three songs make 7 matches. Starting at index 2 skips two
		// containers, which leaves 2 containers and 3 songs: 5 returned, 3 of them items.
		assertEquals(7, page.getTotalMatches().getValue().longValue());
		assertEquals(5, page.getCount().getValue().longValue());
		assertEquals(3, parse(page).getItems().size());
	}

	@Test
	public void mediaStoreObserversHearAChangeOnAnItemsOwnUri() throws Exception {
		start(Profile.GENERIC);
		List<Uri> heard = new ArrayList<>();
		// The subclass adds a null entry each time getRootContainer is called, which counts the
		// observers' reactions.
		MediaStoreObservers observers = new MediaStoreObservers(app, connection.getContent().getRootContainer()) {
			@Override
			public RootContainer getRootContainer() {
				heard.add(null);
				return super.getRootContainer();
			}
		};
		observers.register();
		try {
			for (String type : List.of("images", "audio", "video")) {
				// Notifies a change on item 7's own URI for images, audio and video in turn.
				app.getContentResolver().notifyChange(Uri.parse("content://media/external/" + type + "/media/7"), null);
			}
		} finally {
			observers.unregister();
		}
		// Three notifications must produce three reactions, one per media type.
		assertEquals(3, heard.size());
	}

	@Test
	public void aSubtitleChangeAddsNoVideoWhileVideosAreNotShared() throws Exception {
		TestSupport.subtitle("Trip");
		start(Profile.GENERIC);
		// Video sharing is switched off after start, so the subtitle change that follows must not
		// bring videos back.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREFERENCE_SHARE_VIDEOS", false).commit();

		FileManager.getInstance(app).getSubtitleManager().getSubtitle("Trip").setSelected(true);

		// All Videos stays empty after the subtitle selection.
		assertEquals(0, browse(connection.getContent().getRootContainer().getVideoContainer().getAllVideosContainer().getId(),
				BrowseFlag.DIRECT_CHILDREN, 0, 0, TV).getTotalMatches().getValue().longValue());
	}

	/**
	 * A Subtitle holding only its name, enough for the database to store it and find it again.
	 */
	private static ISubtitle subtitle(String name) {
		ISubtitle subtitle = new Subtitle();
		subtitle.setName(name);
		return subtitle;
	}
}
