/*
 * Keeps the last connected NetworkInfo in a single shared instance and tells registered listeners
 * when its type changes. The constructor reads the current network and, except on the emulator,
 * registers a receiver for connectivity broadcasts. Each broadcast is compared by type with the
 * stored info. A change goes through onNetworkTypeChange, which stores the new info and then fires
 * either connected, with the current IP, or disconnected. shutdown unregisters the receiver.
 */
package es.ralsafen.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.fourthline.cling.android.NetworkUtils;
import org.jupnp.model.ModelUtil;

/**
 * Tracks the connected network (Wifi or Ethernet) and notifies listeners
 * when the network type changes.
 */
public class NetworkMonitor
{
	private final static String TAG = NetworkMonitor.class.getSimpleName();

	/**
	 * Created by the first getInstance call; later calls reuse it.
	 */
	private static NetworkMonitor mInstance = null;

	private ConnectivityBroadcastReceiver mBroadcastReceiver = null;
	private Context mContext = null;

	/**
	 * Null means no connected network; written by the constructor and onNetworkTypeChange, read by
	 * every availability and address query.
	 */
	private NetworkInfo mNetworkInfo = null;

	/**
	 * Holds no nulls or duplicates; listeners are notified in the order they were added.
	 */
	private ArrayList<INetWorkMonitorListener> mListeners = null;

	protected NetworkMonitor(Context context) {
		mContext = context;
		mListeners = new ArrayList<INetWorkMonitorListener>();

		// Reads the initial state so availability checks give an answer before any broadcast
		// arrives.
		mNetworkInfo = NetworkUtils.getConnectedNetworkInfo(mContext.getApplicationContext());

		//The connectivity broadcast is not registered on the emulator
		if (!ModelUtil.ANDROID_EMULATOR)
		{
			// Register a listener for connectivity changes
			Log.i(TAG, "Registrando network broadcast");
			mBroadcastReceiver = new ConnectivityBroadcastReceiver();
			mContext.getApplicationContext().registerReceiver(mBroadcastReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}//NetworkMonitor
	
	/**
	 * Only the first call's context is kept; later calls return the same instance whatever context
	 * they pass.
	 */
	public static NetworkMonitor getInstance(Context context) 
	{
		if(mInstance == null)
		{
			mInstance = new NetworkMonitor(context);			
		}
		return mInstance;
	}//getInstance
	
	/**
	 * Unregisters the connectivity broadcast receiver.
	 */
	public void shutdown()
	{
		// On the emulator no receiver was registered, so there is nothing to unregister.
		if(mBroadcastReceiver != null)
		{
			mContext.getApplicationContext().unregisterReceiver(mBroadcastReceiver);
		}//if
	}//shutdown

	/**
	 * True, if a connection is currently available on Wifi or Ethernet.
	 */
	public boolean isNetworkAvailable()
	{
		// Any network type other than Wifi or Ethernet counts as unavailable.
		if(NetworkUtils.isWifi(mNetworkInfo)) {
			return true;
		}
		
		if(NetworkUtils.isEthernet(mNetworkInfo)) {
			return true;
		}

		return false;
	}//isNetworkAvailable


	/**
	 * True, if a connection is currently available specifically on Wifi.
	 */
	public boolean isNetworkAvailableWifi()
	{
		if(NetworkUtils.isWifi(mNetworkInfo)) {
			return true;
		}
		
		return false;
	}//isNetworkAvailableWifi


	/**
	 * True, if a connection is currently available specifically on Ethernet.
	 */
	public boolean isNetworkAvailableEthernet()
	{
		if(NetworkUtils.isEthernet(mNetworkInfo)) {
			return true;
		}
		
		return false;
		
	}//isNetworkAvailableEthernet

	/**
	 * The last known connected network.
	 */
	public NetworkInfo getNetworkInfo()
	{
		return mNetworkInfo;
	}//getNetworkInfo

	/**
	 * Returns null when there is no network, when the type is neither Wifi nor Ethernet, or when
	 * no matching interface address is found.
	 */
	public InetAddress getCurrentIpAddress() {
		if (mNetworkInfo != null) {
			if (NetworkUtils.isWifi(mNetworkInfo)) {
				return getWifiInetAddress();
			}
			else if(NetworkUtils.isEthernet(mNetworkInfo)) {
				return getEthernetInetAddress();
			}
		}
		return null;
	}

	private InetAddress getEthernetInetAddress()
	{
		try {
			// Only the interface named eth0 is searched; its first non-loopback address is
			// returned, which may be IPv4 or IPv6.
			List<NetworkInterface> nifs = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (Iterator<NetworkInterface> itNifs = nifs.iterator();itNifs.hasNext();) {
				NetworkInterface nif = itNifs.next();
				if (nif.getDisplayName().equals("eth0")) {
					List<InetAddress> addrs = Collections.list(nif.getInetAddresses());
					for (Iterator<InetAddress> itAddrs = addrs.iterator();itAddrs.hasNext();) {
						InetAddress addr = itAddrs.next();       			
						if (!addr.isLoopbackAddress())	{
							return addr;
						}
					}
				}
			}
		} catch (SocketException e) {Log.e(TAG, "", e);}	

		return null;
	}

	private InetAddress getWifiInetAddress() {

		WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().
				getSystemService(Context.WIFI_SERVICE);
		Enumeration<NetworkInterface> interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			return null;
		}

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();		
		int myIpAddress = wifiInfo.getIpAddress();
		int reverseIpAddress = Integer.reverseBytes(myIpAddress);

		while (interfaces.hasMoreElements()) {
			NetworkInterface iface = interfaces.nextElement();

			Enumeration<InetAddress> ifaceAddresses = iface.getInetAddresses();

			while (ifaceAddresses.hasMoreElements()) {
				InetAddress inetAddress = ifaceAddresses.nextElement();
				// Only the first four bytes are read, so IPv6 addresses are compared by their
				// leading bytes.
				int inetAddressInt = byteArrayToInt(inetAddress.getAddress(), 0);
				if(inetAddressInt == myIpAddress || inetAddressInt == reverseIpAddress )
				{
					return inetAddress;
				}//if
			}//while

		}//while

		return null;

	}//getWifiInetAddress
	
	/**
	 * Reads four bytes at offset as a big-endian int. Returns -1 for a null array or fewer than
	 * four remaining bytes, and -1 is also what bytes FF FF FF FF produce.
	 */
	public static int byteArrayToInt(byte[] b, int offset) 
	{
		if(b == null)
		{
			return -1;
		}//if
		
		if (b.length - offset < 4)
		{
			return -1;
		}//if
		
		// Each byte is masked with 0xFF before shifting. Without it, a byte such as 0xA8 would
		// sign-extend to 0xFFFFFFA8 and set every higher bit.
		return ((b[offset] & 0xFF) << 24)
			| ((b[offset + 1] & 0xFF) << 16)
			| ((b[offset + 2] & 0xFF) << 8)
			| (b[offset + 3] & 0xFF);
	}//byteArrayToInt
	
	public void addNetworkMonitorListener(INetWorkMonitorListener listener)
	{
		// Null and already registered listeners are ignored.
		if(listener != null && !mListeners.contains(listener))
		{
			mListeners.add(listener);
		}//if
	}//addNetworkMonitorListener
	
	public void removeNetworkMonitorListener(INetWorkMonitorListener listener)
	{
		if(listener != null && mListeners.contains(listener))
		{
			mListeners.remove(listener);
		}//if
	}//removeNetworkMonitorListener
	
	private void fireOnNetworkDisconnected()
	{
		Log.i(TAG, "fireOnNetworkDisconnected");
		// Listeners run synchronously on the calling thread, which is the main thread when called
		// from the receiver or the posted retry.
		for(INetWorkMonitorListener listener : mListeners)
		{
			listener.onNetworkDisconnected();
		}//for
	}//fireOnNetworkDisconnected
	
	private void fireOnNetworkConnected(InetAddress inetAddress, NetworkInfo networkInfo)
	{
		for(INetWorkMonitorListener listener : mListeners)
		{
			listener.onNetworkConnected(inetAddress, networkInfo);
		}//for
	}//fireOnNetworkConnected
	
	protected void onNetworkTypeChange(NetworkInfo networkInfoLast, NetworkInfo networkInfoNew)
	{
		// Stored before firing, so listeners that query this monitor already see the new network.
		mNetworkInfo = networkInfoNew;

		// A connected network of a type other than Wifi or Ethernet is reported as a disconnect.
		if(mNetworkInfo != null && isNetworkAvailable())
		{
			// The address may be null if no interface address matched.
			fireOnNetworkConnected(getCurrentIpAddress(), mNetworkInfo);
		}//if
		else
		{
			fireOnNetworkDisconnected();
		}//if
	}//onNetworkTypeChange

	class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Broadcasts with any other action are ignored.
			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				return;
			}
			displayIntentInfo(intent);
			
			NetworkInfo networkInfo = NetworkUtils.getConnectedNetworkInfo(context);

			// When the connection seems lost, retry a few times before reporting it. The retries
			// sleep on a thread of their own, since this receiver runs on the main thread, and
			// their result is reported back on the main thread.
			if (mNetworkInfo != null && networkInfo == null) {
				final Context retryContext = context;
				new Thread() {
					@Override
					public void run() {
						NetworkInfo networkInfo = null;
						// Up to three tries, each after a one second sleep, stopping at the first
						// non-null result; networkInfoRetried stays null only if all three fail.
						for (int i=1;i<=3;i++) {

							try {
								Thread.sleep(1000);
							} catch (InterruptedException ex) {
								// An interrupt ends the retry without posting anything, leaving
								// the stored network unchanged.
								return;
							}

							networkInfo = NetworkUtils.getConnectedNetworkInfo(retryContext);
							if (networkInfo != null) {
								break;
							}
						}

						final NetworkInfo networkInfoRetried = networkInfo;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								// Compared with the state at this point, as a later broadcast may
								// already have reported the change.
								if (!isSameNetworkType(mNetworkInfo, networkInfoRetried)) {
									// If the network came back with the stored type, for example
									// Wifi dropping briefly and returning on Wifi, nothing is
									// fired.
									onNetworkTypeChange(mNetworkInfo, networkInfoRetried);
								}
							}
						});
					}
				}.start();
				// Returning keeps the lost network from being reported at once by the check below.
				return;
			}

			// Only a type change, or a change to or from null, is reported. Moving between two
			// Wifi networks fires nothing, even if the IP address changes.
			if (!isSameNetworkType(mNetworkInfo, networkInfo)) {
				onNetworkTypeChange(mNetworkInfo, networkInfo);
			}
		}

		/**
		 * Networks are compared by getType alone. Two nulls count as the same, and one null
		 * against a network counts as different.
		 */
		protected boolean isSameNetworkType(NetworkInfo networkC, NetworkInfo networkN) {
			if (networkC == null && networkN == null) {
				return true;
			}
			else if (networkC == null || networkN == null) {
				return false;
			}

			if (networkC.getType() == networkN.getType()) {
				return true;
			}
			return false;
		}

		protected void displayIntentInfo(Intent intent) {
			boolean noConnectivity =
				intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			String reason =
				intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
			boolean isFailover =
				intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
			final NetworkInfo networkInfo = 	
				intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			final NetworkInfo otherNetwork = 	
				intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

		}
	}

}//NetworkMonitor
