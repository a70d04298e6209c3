/*
 * Exercises MediaServerCoreManager against real sockets. The @Before reports a connected Wi-Fi
 * network whose address is this host's first up, non-loopback IPv4 address, so the HTTP and UPnP
 * servers bind where the test can reach them. One test starts the server and checks the announced
 * device, its description over HTTP and a content URL, then stops it and checks that the device,
 * router and notification are gone. Another toggles the network through connectivity broadcasts,
 * and a third stops before the service connection callback has run. Services are created and
 * destroyed by hand through ServiceControllers, in the order a host would.
 */
package es.ralsafen.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import org.fourthline.cling.android.AndroidUpnpService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.NetworkAddress;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import es.ralsafen.core.TestSupport;
import es.ralsafen.core.net.servers.HttpServer;
import es.ralsafen.core.net.services.HttpServerService;
import es.ralsafen.core.net.services.MediaServerService;
import es.ralsafen.core.net.services.customupnp.AndroidThreadedUpnpServiceImpl;

/**
 * The media server started and stopped through the core manager on a Wi-Fi network whose address
 * is this host's LAN address. The UPnP stack multicasts: run these only inside ../shared/lan.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerCoreManagerTest {

	private Application app;
	private MediaServerCoreManager manager;

	@Before
	public void connectWifi() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The connectivity and Wi-Fi shadows are filled in before TestSupport.freshCore and
		// getInstance run, so anything those read at setup already sees the connected Wi-Fi.
		setWifi(true);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		// Using the real LAN address means the URLs built from the Wi-Fi info point at sockets
		// this JVM actually opens.
		shadowOf(wifiInfo).setInetAddress(lanAddress());
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		TestSupport.freshCore(app);
		manager = MediaServerCoreManager.getInstance(app);
	}

	@Test
	public void startAnnouncesAndServesTheDeviceAndStopTakesItAway() throws Exception {
		// The friendly name asserted below, "Living room: 1", is this preference value followed by
		// ": 1".
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREFERENCE_SERVER_NAME", "Living room").commit();
		// The host's part: it creates the services and hands their binders to the connections.
		ServiceController<HttpServerService> http = TestSupport.host(app, HttpServerService.class).create();
		ServiceController<AndroidThreadedUpnpServiceImpl> upnp = TestSupport.host(app, AndroidThreadedUpnpServiceImpl.class).create();
		// This one is only built, not created. Its create comes after startServer, as a host would
		// create it once the manager asks for it.
		ServiceController<MediaServerService> media = TestSupport.host(app, MediaServerService.class);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		manager.startServer();
		media.create();
		// Waits for exactly one notification, which the test uses as the sign that the start has
		// completed.
		TestSupport.idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		assertTrue(manager.isServerStarted());

		AndroidUpnpService upnpService = manager.getMediaServerService().getUpnpService();
		// Takes the first local device in the registry; the test expects the start to have
		// registered it.
		LocalDevice device = upnpService.getRegistry().getLocalDevices().iterator().next();
		assertEquals("Living room: 1", device.getDetails().getFriendlyName());
		// Each service of the device must have its implementation bound, or it could not answer
		// actions.
		for (LocalService<?> service : device.getServices()) {
			assertNotNull(service.getManager().getImplementation());
		}
		// The first active stream server gives the host and port for the device descriptor URL
		// built next.
		NetworkAddress stream = upnpService.get().getRouter().getActiveStreamServers(null).get(0);
		URL description = new URL("http", stream.getAddress().getHostAddress(), stream.getPort(),
				upnpService.getConfiguration().getNamespace().getDescriptorPathString(device));
		// jUPnP starts its Jetty server on a thread of its own.
		TestSupport.idleUntil(() -> read(description).contains("<friendlyName>Living room: 1</friendlyName>"));
		// A content URL names this host's LAN address, where the content answers for itself.
		String contentUrl = manager.getMediaServerService().getRootContainer().getContent().getUrlBuilder().getURL("musicalbumart-none");
		assertTrue(contentUrl.startsWith("http://" + lanAddress().getHostAddress() + ":" + HttpServer.HTTP_SERVER_PORT + "/"));
		// A 404, rather than a connection error, shows that the HTTP server is listening at that
		// address and answering requests.
		assertEquals(404, ((HttpURLConnection) new URL(contentUrl).openConnection()).getResponseCode());

		manager.stopServer();
		// The host destroys the stopped service, then the two it no longer binds.
		media.destroy();
		// Destroying the stopped media service must have removed the device from the registry.
		assertTrue(upnpService.getRegistry().getLocalDevices().isEmpty());
		http.destroy();
		upnp.destroy();
		// The router shuts down after the UPnP service is destroyed, but not necessarily at once,
		// so the test polls for it.
		TestSupport.idleUntil(() -> !upnpService.get().getRouter().isEnabled());
		// After the stop the manager reports not started, and the notification it showed has been
		// removed.
		assertFalse(manager.isServerStarted());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void networkLossStopsTheServerAndTheHttpServerFollowsTheNetwork() throws Exception {
		// Created straight through Robolectric, without the manager; it must be listening on the
		// LAN address right away.
		ServiceController<HttpServerService> http = Robolectric.buildService(HttpServerService.class).create();
		assertTrue(listening());

		// A null active network plus a CONNECTIVITY_ACTION broadcast stands for a lost connection.
		setWifi(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The listening socket closes once httpcore's listener thread leaves accept, soon after the stop.
		TestSupport.idleUntil(() -> !listening());
		// The manager reacts to the loss with a stopService for MediaServerService, which the
		// shadow application records.
		assertEquals(MediaServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		setWifi(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The reconnect is handled on the main looper, so one idle is enough for the HTTP server
		// to listen again.
		ShadowLooper.idleMainLooper();
		assertTrue(listening());
		// Destroyed here so the port is not left bound for a later test.
		http.destroy();
	}

	@Test
	public void aStopBeforeTheServiceConnectsStillUnbindsIt() {
		// The bind is requested but its onServiceConnected is still queued, because the looper has
		// not been idled.
		manager.startServer();
		// The connection callback is still queued on the main looper.
		manager.stopServer();
		// No bound connection may remain, which shows that the stop unbinds even a connection that
		// has not been delivered yet.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	private void setWifi(boolean connected) {
		// Connected means a Wi-Fi NetworkInfo in the CONNECTED state; disconnected means no active
		// network at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/** The first IPv4 address of an interface that is up and not loopback. */
	private static InetAddress lanAddress() throws IOException {
		// Interfaces and addresses are taken in the order Java lists them. With no match the
		// IOException fails the @Before, so these tests need a LAN interface on the host.
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(nif.getInetAddresses())) {
				if (nif.isUp() && !nif.isLoopback() && address instanceof Inet4Address) {
					return address;
				}
			}
		}
		throw new IOException("no LAN address");
	}

	private static boolean listening() throws IOException {
		// A successful TCP connect counts as listening; the socket is closed again straight away
		// by the try-with-resources.
		try (Socket socket = new Socket(lanAddress(), HttpServer.HTTP_SERVER_PORT)) {
			return true;
		} catch (IOException e) {
			// Any IOException, such as a refused connection or no LAN address, counts as not
			// listening, so idleUntil can keep polling.
			return false;
		}
	}

	private static String read(URL url) {
		// With "\\A" as delimiter the Scanner returns the whole stream as a single token.
		try (Scanner body = new Scanner(url.openStream()).useDelimiter("\\A")) {
			return body.next();
		} catch (IOException e) {
			// An empty body on failure lets the caller's poll go on until Jetty has started.
			return "";
		}
	}

}
