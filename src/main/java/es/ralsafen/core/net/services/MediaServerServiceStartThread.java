package es.ralsafen.core.net.services;

import android.content.Context;
import android.content.Intent;

import es.ralsafen.core.net.servers.MediaServer;
import es.ralsafen.core.net.services.customupnp.AndroidThreadedUpnpServiceImpl;

/**
 * One-shot thread that creates both service connections and binds them to the application context.
 */
public class MediaServerServiceStartThread extends Thread implements Runnable {

	private boolean mIsRunning = false;
	private MediaServerService mServer = null;

	public MediaServerServiceStartThread(MediaServerService server) {
		mServer = server;
	}	
	
	/**
	 * A Thread can start only once; the isAlive check does not stop a second call after the thread
	 * has finished, which would throw.
	 */
	public void startInitialization(){
		mIsRunning = true;
		if (!this.isAlive())
			this.start();
	}

	/**
	 * mIsRunning is never read inside run, so this has no effect on the binding.
	 */
	public void stopUpdate(){
		mIsRunning = false;
	}
	
	public boolean isRunning(){
		return mIsRunning;
	}
	
	@Override
	public void run() {
		
		// Creamos el manejador de conexion con el servicio encargado de servir el contenido
		ContentHttpServerConnection contentHttpServerConnection = new ContentHttpServerConnection(mServer,this.mServer);
		
		// Creamos el manejador de conexion con el servicio encargado upnp
		UpnpServiceConnection upnpServiceConnection = new UpnpServiceConnection(
				new MediaServer(contentHttpServerConnection.getContent(),
						mServer.getApplicationContext()), this.mServer);
		
		// Modificamos el estado de la aplicación para dejar constancia
		mServer.setContentHttpServerConnection(contentHttpServerConnection);
		// The connections are published before binding, so onDestroy can unbind them even if a
		// callback has not arrived yet.
		mServer.setUpnpServiceConnection(upnpServiceConnection);

		// The application context is used so the bindings are not tied to the calling service's
		// context.
		mServer.getApplicationContext().bindService(
				new Intent(mServer, HttpServerService.class),
				contentHttpServerConnection, Context.BIND_AUTO_CREATE);
			
		mServer.getApplicationContext().bindService(
				new Intent(mServer, AndroidThreadedUpnpServiceImpl.class),
				upnpServiceConnection, Context.BIND_AUTO_CREATE);
		
		
	}
}
