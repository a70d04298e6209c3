/*
 * Tests Firewall's pending and known device lists, and what survives a new Firewall built on the
 * same context, which stands for a restart. Devices are DeviceFirewall objects made from a
 * RemoteClientInfo on the loopback address, with an AV client info header that carries the model
 * name, so they all share one host. One test drives the UI: it opens the firewall screen from the
 * drawer, accepts a pending device in RemoteDeviceSettingsActivity, then unchecks it in the known
 * list. The others cover same-host level changes, moving pending devices to known by default,
 * friendly-name parsing and hashing, and that the one-time level is not stored.
 */
package es.ralsafen.core.net.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.header.AVClientInfoHeader;
import org.jupnp.model.message.header.UpnpHeader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import es.alvato.R;
import es.alvato.newui.activities.MainActivity;
import es.ralsafen.core.TestSupport;
import es.ralsafen.core.net.firewall.device.DeviceFirewall;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData.PermissionLevel;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;
import es.ralsafen.core.newui.activities.RemoteDeviceSettingsActivity;
import es.ralsafen.core.newui.fragment.firewall.FirewallKnownDevicesFragment;
import es.ralsafen.core.newui.fragment.firewall.FirewallPendingDevicesFragment;

/**
 * The firewall screens and rules, with devices made as ContentDirectory makes them for a caller.
 */
@RunWith(RobolectricTestRunner.class)
public class FirewallTest {

	private Context context;
	private Firewall firewall;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshCore(RuntimeEnvironment.getApplication());
		context = RuntimeEnvironment.getApplication();
		// The shared instance, which the screens also show. The tests compare it with new
		// Firewall(context) to tell what was persisted from what is held only in memory.
		firewall = Firewall.getInstance(context);
	}

	/** A caller on this machine whose client info header names it. */
	private static DeviceFirewall device(String name) {
		UpnpHeaders headers = new UpnpHeaders();
		// The mn="..." value becomes the device's friendly name; for example, device("TV") is
		// named "TV".
		headers.add(UpnpHeader.Type.EXT_AV_CLIENT_INFO, new AVClientInfoHeader("mn=\"" + name + "\""));
		// Every device is on loopback, so all of them share a host. The same-host and
		// default-level tests depend on that.
		return new DeviceFirewall(TestSupport.client(InetAddress.getLoopbackAddress(), headers));
	}

	private static RecyclerView list(MainActivity activity, Class<? extends Fragment> type) {
		// Looks through the tabs under the fragment tagged "Firewall" and returns the recycler
		// view of the first tab of the given type.
		for (Fragment tab : activity.getSupportFragmentManager().findFragmentByTag("Firewall").getChildFragmentManager().getFragments()) {
			if (type.isInstance(tab)) {
				return (RecyclerView) tab.getView().findViewById(R.id.my_recycler_view);
			}
		}
		// Fails with the type's simple name when no tab of that type is attached.
		throw new AssertionError(type.getSimpleName());
	}

	@Test
	public void aPendingDeviceAcceptedAlwaysIsKnownAndStoredAndUncheckingItDropsIt() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
		// The firewall screen is opened the way a user opens it, through the drawer item; the idle
		// that follows lets the fragment transaction run.
		activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_firewall));
		ShadowLooper.idleMainLooper();

		DeviceFirewall tv = device("TV");
		firewall.addDeviceToPending(tv);
		// The idle lets the pending list pick up the new device before its adapter is counted.
		ShadowLooper.idleMainLooper();
		RecyclerView pending = list(activity, FirewallPendingDevicesFragment.class);
		assertEquals(1, pending.getAdapter().getItemCount());
		View row = pending.getChildAt(0);
		assertEquals("TV", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Rows in the pending list hide their checkbox.
		assertEquals(View.GONE, row.findViewById(R.id.checkbox).getVisibility());

		// Clicking a pending row starts RemoteDeviceSettingsActivity. Robolectric does not launch
		// it, so the captured intent is used to build it.
		row.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		RemoteDeviceSettingsActivity settings = Robolectric.buildActivity(RemoteDeviceSettingsActivity.class, intent).setup().get();
		((Spinner) settings.findViewById(R.id.spinnerAccessPermission)).setSelection(0);
		// Accept finishes the settings screen. The spinner's first entry is the one the next
		// asserts show stored as DEVICE_ALLOWED.
		settings.findViewById(R.id.buttonAccept).performClick();
		assertTrue(settings.isFinishing());

		assertTrue(firewall.listDevicesPending().isEmpty());
		// A new Firewall sees only what was stored, so DEVICE_ALLOWED there proves the accepted
		// level was saved.
		assertEquals(PermissionLevel.DEVICE_ALLOWED, new Firewall(context).getDeviceByUuid(tv.getUuid()).getAccessPermission().getPermissionLevel());
		ShadowLooper.idleMainLooper();
		RecyclerView known = list(activity, FirewallKnownDevicesFragment.class);
		assertEquals(1, known.getAdapter().getItemCount());

		// Unchecking the known row removes the device everywhere: from the known list, from
		// storage and from the adapter, and its in-memory level goes back to DEVICE_UNKNOWN.
		known.getChildAt(0).findViewById(R.id.checkbox).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(firewall.listDevicesKnown().isEmpty());
		assertEquals(PermissionLevel.DEVICE_UNKNOWN, tv.getAccessPermission().getPermissionLevel());
		assertNull(new Firewall(context).getDeviceByUuid(tv.getUuid()));
		assertEquals(0, known.getAdapter().getItemCount());
	}

	@Test
	public void sameHostDevicesHeldForThisTimeTakeAndStoreTheNewLevel() {
		DeviceFirewall tv = device("TV");
		DeviceFirewall player = device("Player");
		// Both devices start with the one-time level, which is not stored, so only the later
		// change can put them in storage.
		tv.getAccessPermission().setPermissionLevel(PermissionLevel.DEVICE_ALLOWED_ONLY_THIS_TIME);
		player.getAccessPermission().setPermissionLevel(PermissionLevel.DEVICE_ALLOWED_ONLY_THIS_TIME);
		firewall.addDeviceKnown(tv);
		firewall.addDeviceKnown(player);

		tv.getAccessPermission().setPermissionLevel(PermissionLevel.DEVICE_FORBIDDEN);
		// The forbidden level given to tv is copied to player because they share the loopback
		// host.
		firewall.changeAccessPermissionToAllDevicesWithSameHost(tv);

		// A restart finds both devices stored as forbidden, which shows that the same-host change
		// is persisted and not only held in memory.
		Firewall restarted = new Firewall(context);
		assertEquals(PermissionLevel.DEVICE_FORBIDDEN, restarted.getDeviceByUuid(tv.getUuid()).getAccessPermission().getPermissionLevel());
		assertEquals(PermissionLevel.DEVICE_FORBIDDEN, restarted.getDeviceByUuid(player.getUuid()).getAccessPermission().getPermissionLevel());
	}

	@Test
	public void moveByDefaultSkipsPendingWithTheDefaultLevelOrTheHostsLevel() {
		// With move-by-default on and forbidden as the default level, tv goes straight from
		// pending to known as forbidden.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT", true)
				.putString("PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT", PermissionLevel.DEVICE_FORBIDDEN.name()).commit();
		DeviceFirewall tv = device("TV");
		firewall.addDeviceToPending(tv);

		// The default is now allowed, yet player comes out forbidden: it takes the level already
		// held by its host, tv's loopback host, rather than the default.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT", PermissionLevel.DEVICE_ALLOWED.name()).commit();
		DeviceFirewall player = device("Player");
		firewall.addDeviceToPending(player);

		// Neither device is left waiting in the pending list.
		assertTrue(firewall.listDevicesPending().isEmpty());
		assertEquals(PermissionLevel.DEVICE_FORBIDDEN, firewall.getDeviceByUuid(tv.getUuid()).getAccessPermission().getPermissionLevel());
		assertEquals(PermissionLevel.DEVICE_FORBIDDEN, firewall.getDeviceByUuid(player.getUuid()).getAccessPermission().getPermissionLevel());
	}

	@Test
	public void aCallerNamedWithoutAClosingQuoteIsOneDeviceInAHashedSet() {
		UpnpHeaders headers = new UpnpHeaders();
		// The name lacks its closing quote, and the parser still takes "TV" from it.
		headers.add(UpnpHeader.Type.EXT_AV_CLIENT_INFO, new AVClientInfoHeader("mn=\"TV"));
		DeviceFirewall tv = new DeviceFirewall(TestSupport.client(InetAddress.getLoopbackAddress(), headers));
		assertEquals("TV", tv.getFriendlyName());

		// Two devices made with the same name and host are equal and hash alike, so a HashSet
		// keeps one.
		assertEquals(1, new HashSet<IDeviceFirewall>(Arrays.asList(device("Player"), device("Player"))).size());
	}

	@Test
	public void theOneTimeLevelIsNotStored() {
		DeviceFirewall tv = device("TV");
		firewall.addDeviceToPending(tv);
		// The one-time level is set while tv is pending, and then tv is moved to known.
		tv.getAccessPermission().setPermissionLevel(PermissionLevel.DEVICE_ALLOWED_ONLY_THIS_TIME);
		firewall.moveDeviceFromPendingToKnown(tv);

		DeviceFirewall player = device("Player");
		player.getAccessPermission().setPermissionLevel(PermissionLevel.DEVICE_ALLOWED);
		firewall.addDeviceKnown(player);
		// Player is first stored as allowed, and its level is then changed to one-time on the
		// object alone.
		player.getAccessPermission().setPermissionLevel(PermissionLevel.DEVICE_ALLOWED_ONLY_THIS_TIME);

		IDeviceFirewall known = firewall.getDeviceByUuid(tv.getUuid());
		// In memory, the known device keeps its one-time level.
		assertEquals(PermissionLevel.DEVICE_ALLOWED_ONLY_THIS_TIME, known.getAccessPermission().getPermissionLevel());
		Firewall restarted = new Firewall(context);
		// A restart finds neither device. Tv was never stored, and player's stored record is gone
		// after its level changed to one-time.
		assertNull(restarted.getDeviceByUuid(tv.getUuid()));
		assertNull(restarted.getDeviceByUuid(player.getUuid()));
	}
}
