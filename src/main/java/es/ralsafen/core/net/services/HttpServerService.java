/*
 * Runs an HttpServer inside an Android service and ties whether it listens to network
 * connectivity. onCreate registers this service with the shared NetworkMonitor, builds the server
 * on HttpServer.HTTP_SERVER_PORT and starts it only if the network is already up; the connect and
 * disconnect callbacks then start and stop it. Bound clients get the inner Binder, which reads the
 * server's port and adds or removes request handlers by path.
 */
package es.ralsafen.core.net.services;

import android.app.Service;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.IBinder;

import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.net.INetWorkMonitorListener;
import es.ralsafen.core.net.NetworkMonitor;
import es.ralsafen.core.net.servers.HttpServer;

import java.net.InetAddress;

import org.apache.http.protocol.HttpRequestHandler;

public class HttpServerService extends Service implements INetWorkMonitorListener {
	
	
	protected Binder binder = new Binder();
	protected HttpServer httpServer;
	
	
	protected class Binder extends android.os.Binder implements IHttpServerService {

		@Override
		public int getLocalPort() {
			// httpServer is assigned in onCreate, and Android calls onBind only after onCreate, so
			// it is set by the time a client holds this binder.
			return HttpServerService.this.httpServer.getLocalPort();
		}
		
		public void addHandler(String path, HttpRequestHandler handler){
			HttpServerService.this.httpServer.getHandlerRegistry().register(path, handler);
		}
		
		public void removeHandler(String path){
			HttpServerService.this.httpServer.getHandlerRegistry().unregister(path);
		}

		
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		NetworkMonitor networkMonitor = MediaServerCoreManager.getInstance(getApplicationContext()).getNetworkMonitor();
		networkMonitor.addNetworkMonitorListener(this);
		
		httpServer = new HttpServer(getApplicationContext(), HttpServer.HTTP_SERVER_PORT);
		
		// Without a network at creation the server stays stopped until onNetworkConnected.
		if (networkMonitor.isNetworkAvailable()){
			httpServer.startServer();
		}
	}
	@Override
	public void onDestroy() {
		// The listener is removed before stopping, so a network callback during teardown cannot
		// restart the server.
		MediaServerCoreManager.getInstance(getApplicationContext()).getNetworkMonitor().removeNetworkMonitorListener(this);
		httpServer.stopServer();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void onNetworkDisconnected(){
		httpServer.stopServer();
	}
	
	public void onNetworkConnected(InetAddress localAddress, NetworkInfo networkInterface){
		// Both arguments are ignored.
		httpServer.startServer();
	}
	
	
}
