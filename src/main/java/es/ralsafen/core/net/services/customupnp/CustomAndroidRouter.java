/*
 * Extends the stack's router so that enable and disable also take and drop the multicast lock. A
 * connectivity receiver registered at construction cycles the router through disable and enable on
 * each network change. That receiver stays registered until unregisterBroadcastReceiver is called,
 * which disable does not do.
 */
package es.ralsafen.core.net.services.customupnp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.fourthline.cling.android.NetworkUtils;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.RouterException;
import org.jupnp.transport.RouterImpl;

/**
 * Router of the UPnP stack on Android: it holds a Wi-Fi multicast lock while enabled, so that
 * multicast discovery reaches the stack, and binds its sockets again when the network changes.
 */
public class CustomAndroidRouter extends RouterImpl {

	private static final String TAG = CustomAndroidRouter.class.getSimpleName();

	private final Context mContext;
	private WifiManager.MulticastLock mMulticastLock = null;
	private BroadcastReceiver mBroadcastReceiver = null;

	public CustomAndroidRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
		super(configuration, protocolFactory);
		mContext = context;
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			mMulticastLock = wifiManager.createMulticastLock(TAG);
			// Without reference counting one release undoes any number of acquires, so repeated
			// enable calls on network changes never leave the lock held.
			mMulticastLock.setReferenceCounted(false);
		}
		mBroadcastReceiver = new ConnectivityBroadcastReceiver();
		context.registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public boolean enable() throws RouterException {
		if (mMulticastLock != null)
			mMulticastLock.acquire();
		return super.enable();
	}

	@Override
	public boolean disable() throws RouterException {
		// The receiver calls disable on every change, even when the router was never enabled, so
		// the lock may not be held here.
		if (mMulticastLock != null && mMulticastLock.isHeld())
			mMulticastLock.release();
		return super.disable();
	}

	public void unregisterBroadcastReceiver() {
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sticky broadcast delivered at registration reports the current state rather than
			// a change; skipping it avoids rebinding right after construction.
			if (isInitialStickyBroadcast())
				return;
			try {
				disable();
				// With no connected network the router stays disabled until the next change brings
				// one.
				if (NetworkUtils.getConnectedNetworkInfo(context) != null)
					enable();
			} catch (RouterException e) {
				Log.e(TAG, "Cannot follow the network change", e);
			}
		}
	}
}
