/*
 * Callbacks NetworkMonitor invokes on each listener when the connected network type changes.
 */
package es.ralsafen.core.net;

import android.net.NetworkInfo;

import java.net.InetAddress;

public interface INetWorkMonitorListener
{
	abstract public void onNetworkConnected(InetAddress inetAddress, NetworkInfo networkInfo);
	abstract public void onNetworkDisconnected();
}//INetWorkMonitorListener
