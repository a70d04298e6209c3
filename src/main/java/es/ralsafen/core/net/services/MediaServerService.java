/*
 * Keeps the media server alive as a service: onCreate holds a partial wake lock and launches
 * MediaServerServiceStartThread, which builds both connection objects, hands them back through the
 * setters and binds HttpServerService and the UPnP service. The connections are given this service
 * as their IMediaServerServiceListener; it keeps one running flag per sub-service and tells
 * registered IMediaServerListener clients the server started only when both flags are true,
 * stopped only when both are false, and failed on any exception. Those client events are posted to
 * mHandler. onDestroy lets each connection clean up before unbinding it, then releases the wake
 * lock.
 */
package es.ralsafen.core.net.services;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import es.ralsafen.core.content.RootContainer;

import java.util.ArrayList;
import java.util.Iterator;

import org.fourthline.cling.android.AndroidUpnpService;

/**
 * Service encargado de mantener el servidor corriendo independientemente de 
 * donde se este ejecutando la aplicación 
 */
public class MediaServerService extends android.app.Service implements IMediaServerService,IMediaServerServiceListener{
	private static final String TAG = MediaServerService.class.getSimpleName();

	private static final String WAKELOCK_TAG = "WAKELOCK";
	private static final String WIFILOCK_TAG = "WIFILOCK";	

	/**
	 * Add and remove keep at most one entry per listener, as judged by equals.
	 */
	private ArrayList<IMediaServerListener> mListeners;
	/**
	 * Together these two flags decide when server-wide started or stopped events fire.
	 */
	private boolean mServiceUpnpRunning = false;
	private boolean mServiceHttpRunning = false;
	/**
	 * Created with no arguments in onCreate, so it uses the looper of the thread running onCreate
	 * and listener callbacks run there.
	 */
	private Handler mHandler;
	
	// Bind stuff
	protected ContentHttpServerConnection contentHttpServerConnection;
	/**
	 * Both connections stay null until the start thread calls the setters, which is why onDestroy
	 * and the getters check for null.
	 */
	protected UpnpServiceConnection upnpServiceConnection;
	// CPU Wake lock
    private PowerManager.WakeLock _wakeLock;


	@Override
	public void onCreate() {
		super.onCreate();

		// The handler and listener list must exist before the start thread runs, because
		// connection callbacks fire events through them.
		mHandler = new Handler();
		mListeners = new ArrayList<IMediaServerListener>();

		acquirePowerLock();

		MediaServerServiceStartThread start = new MediaServerServiceStartThread(this);
		start.startInitialization();
	}
	
	@Override
	public void onDestroy() {
		// Each connection cleans up while its binding still exists; for UPnP that removes the
		// server's device from the registry.
		if (contentHttpServerConnection != null){
			contentHttpServerConnection.prepareUnbind();
			getApplicationContext().unbindService(contentHttpServerConnection);
		}
		
		if (upnpServiceConnection != null){
			upnpServiceConnection.prepareUnbind();
			getApplicationContext().unbindService(upnpServiceConnection);
		}
		
		releasePowerLock();
		
		super.onDestroy();
	}

	/**
	 * Every bind gets the same LocalBinder, whose getService returns this service object directly.
	 */
	private final IBinder mBinder = new LocalBinder();

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// Public methods

	public class LocalBinder extends Binder {
		public MediaServerService getService() {
			return MediaServerService.this;
		}
	}

	protected void acquirePowerLock() {
		PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (power != null) {
			// A partial wake lock keeps the CPU running with the screen off so the server keeps
			// answering.
			_wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);

			if (_wakeLock != null)
				if (!_wakeLock.isHeld())
					_wakeLock.acquire();
		}
	}

	protected void releasePowerLock() {
		// Releases only a held lock, so nothing is released when acquisition never happened.
		if (_wakeLock != null && _wakeLock.isHeld()) {
			_wakeLock.release();
		}
	}

	// Permite registrar clientes.
	
	public void addMediaServerListener(IMediaServerListener mediaServerClientListener) {
		if (!mListeners.contains(mediaServerClientListener))
			mListeners.add(mediaServerClientListener);
	}

	public void removeMediaServerClientsListener(IMediaServerListener mediaServerClientListener) {
		if (mListeners.contains(mediaServerClientListener))
			mListeners.remove(mediaServerClientListener);
	}

	
	private void fireOnServerStarted() {
		// Posting instead of calling inline lets the reporting thread, which may be a worker
		// thread, return at once while listeners run on the handler's thread.
		mHandler.post(new Runnable() {
			public void run() {
				synchronized (mListeners.iterator()) {
					for (Iterator<IMediaServerListener> iterator = mListeners.iterator(); iterator.hasNext();) {
						IMediaServerListener mediaServerListener = iterator.next();
						mediaServerListener.onServerStarted();
					}
				}
			}
		});
		
	}

	private void fireOnServerStoped() {
		mHandler.post(new Runnable() {
			public void run() {
				synchronized (mListeners.iterator()) {
					for (Iterator<IMediaServerListener> iterator = mListeners.iterator(); iterator.hasNext();) {
						IMediaServerListener mediaServerListener = iterator.next();
						mediaServerListener.onServerStoped();
					}
				}
			}
		});
		
	}
	
	/**
	 * Unlike the started and stopped variants this one is public, so it can be triggered from
	 * outside the class.
	 */
	public void fireOnServerError() {
		mHandler.post(new Runnable() {
			public void run() {
				synchronized (mListeners.iterator()) {
					for (Iterator<IMediaServerListener> iterator = mListeners.iterator(); iterator.hasNext();) {
						IMediaServerListener mediaServerListener = iterator.next();
						mediaServerListener.onServerError();
					}
				}
			}
		});
		
	}
	
	@Override
	public void onServiceStarted(Service service) {
		Log.i(TAG, "serviceStarted: "+service.name());
		
		// Example: UPNP reporting first sets only its flag and nothing fires; when HTTP then
		// reports, both flags are true and fireOnServerStarted posts the event.
		switch (service){
			case UPNP:
				mServiceUpnpRunning = true;
				break;
			case HTTP:
				mServiceHttpRunning = true;
				break;
		}

		if (mServiceUpnpRunning && mServiceHttpRunning){
			Log.i(TAG, "Server started");
			fireOnServerStarted();
		}
		
	}

	@Override
	public void onServiceException(Service service, Exception e) {
		// Any sub-service exception becomes a general server error; the running flags are left
		// unchanged.
		Log.e(TAG, "Exception in service: "+service.name(),e);
		fireOnServerError();
	}

	@Override
	public void onServiceStoped(Service service) {
		Log.i(TAG, "serviceStoped: "+service.name());
		
		switch (service){
			case UPNP:
				mServiceUpnpRunning = false;
				break;
			case HTTP:
				mServiceHttpRunning = false;
				break;
		}

		// Stopping only UPNP leaves the HTTP flag true, so nothing fires until HTTP stops too.
		if (!mServiceUpnpRunning && !mServiceHttpRunning){
			Log.i(TAG, "Server stoped");
			fireOnServerStoped();
		}
		
	}
	

	
	public void stopSharingMusic(){
		
		contentHttpServerConnection.getContent().getRootContainer().getMusicContainer();
		
	}
	
	public void setContentHttpServerConnection(
			ContentHttpServerConnection contentHttpServerConnection) {
		this.contentHttpServerConnection = contentHttpServerConnection;
	}

	public void setUpnpServiceConnection(UpnpServiceConnection upnpServiceConnection) {
		this.upnpServiceConnection = upnpServiceConnection;
	}
	
	@Override
	public AndroidUpnpService getUpnpService() {
		// Null until the start thread has set the connection, and the connection itself returns
		// null until bound.
		if (upnpServiceConnection != null)
			return upnpServiceConnection.getUpnpService();
		return null;
	}
	
	/**
	 * Lets browsing clients see content changes; does nothing before the connection is set.
	 */
	public void refreshBrowserNotification() {
		if (upnpServiceConnection != null)
			upnpServiceConnection.refreshBrowserNotification();
	}
	
	/**
	 * Null until the HTTP content connection is set and reports loaded content.
	 */
	public RootContainer getRootContainer(){
		if (contentHttpServerConnection != null && contentHttpServerConnection.getContent() != null){
			return contentHttpServerConnection.getContent().getRootContainer();
		}
		return null;
	}
	
	
}
