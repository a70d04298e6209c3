/*
 * Binds to the UPnP service and publishes the media server's device in its registry. On connection
 * it keeps the binder as an AndroidUpnpService; a threaded service gets this object as a listener
 * and registration waits for onServiceStarted, while any other service is handled at once.
 * Registration looks up a local root device by the media server's UDN and creates and adds one
 * only when none exists, then reports UPNP started, or the exception, to the listener.
 * prepareUnbind removes that device before unbinding, and refreshBrowserNotification refreshes the
 * device's ContentDirectory service.
 */
package es.ralsafen.core.net.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import es.ralsafen.core.content.ContentDirectory;
import es.ralsafen.core.net.servers.MediaServer;
import es.ralsafen.core.net.services.customupnp.IAndroidThreadedUpnpService;
import es.ralsafen.core.net.services.customupnp.IThreadedUpnpService;

import org.jupnp.UpnpService;
import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.registry.Registry;

public class UpnpServiceConnection implements ServiceConnection, IThreadedUpnpService {

	private static final String TAG = UpnpServiceConnection.class.getSimpleName();
	/**
	 * Set on connection and cleared on disconnection; null whenever no binding is active.
	 */
	protected AndroidUpnpService upnpService;
	protected MediaServer mediaServer;
	/**
	 * May be null, which the registration paths check before reporting.
	 */
	private IMediaServerServiceListener mServiceListener = null; 

	/**
	 * Package-private, so only code in this package, such as the start thread, creates
	 * connections.
	 */
	UpnpServiceConnection(MediaServer server, IMediaServerServiceListener serviceListener){
		mediaServer = server;
		mServiceListener = serviceListener;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service) {
		
		upnpService = (AndroidUpnpService)service;
		
		// For a threaded service, device registration is deferred to the onServiceStarted callback
		// this object subscribes to here.
		if (upnpService instanceof IAndroidThreadedUpnpService){
			((IAndroidThreadedUpnpService)upnpService).addListener(this);
		}else{
			
			Registry registry = upnpService.getRegistry();
	        // The true argument limits the lookup to root devices; a null registry counts as no
	        // device found.
	        LocalDevice device = (registry==null?null:registry.getLocalDevice(mediaServer.getUdn(), true));
	        
	        // An existing device with this UDN is kept and no started event is sent, so
	        // reconnecting adds no duplicate.
	        if (device==null){
	           try{
	        	   device = mediaServer.createDevice();
					upnpService.getRegistry().addDevice(device);
                if (mServiceListener != null)
                	mServiceListener.onServiceStarted(IMediaServerServiceListener.Service.UPNP);			   
			} catch (Exception e) {
        		Log.e(TAG, "",e);
				if (mServiceListener != null)
					mServiceListener.onServiceException(IMediaServerServiceListener.Service.UPNP, e);			   
			}
	        }
		}
		        
	}

	public void onServiceDisconnected(ComponentName className) {
		
		// UPNP stopped is reported before the subscription and service reference are dropped.
		mServiceListener.onServiceStoped(IMediaServerServiceListener.Service.UPNP);
		
		if (upnpService instanceof IAndroidThreadedUpnpService){
			((IAndroidThreadedUpnpService)upnpService).remListener(this);
		}
		
		upnpService = null;
	}


	public void prepareUnbind(){

		// Returns without action when not connected or without a registry; otherwise removeDevice
		// reports whether a device with this UDN was removed.
		if (upnpService==null) return;
		
		Registry registry=upnpService.getRegistry();
		
		if (registry==null) return;

		boolean remove = registry.removeDevice(mediaServer.getUdn());			
		Log.d(TAG, "Device removed: " + remove);

	};
	
	
	@Override
	public void onServiceStarted(final UpnpService service) {
		// A null service means nothing started, so nothing is registered.
		if (service == null) return;
		
		// Device creation and registry insertion run on a new thread, so the callback's own thread
		// is not blocked.
		new Thread(){
			public void run() {
				LocalDevice device;
				Registry registry= upnpService.getRegistry();
				device=registry == null?null:registry.getLocalDevice(mediaServer.getUdn(), true);
				if (device==null){
				   try{
		        	   device = mediaServer.createDevice();
						upnpService.getRegistry().addDevice(device);
	                if (mServiceListener != null)
	                	mServiceListener.onServiceStarted(IMediaServerServiceListener.Service.UPNP);			   
					} catch (Exception e) {
		        		Log.e(TAG, "",e);
						if (mServiceListener != null)
							mServiceListener.onServiceException(IMediaServerServiceListener.Service.UPNP, e);			   
					}
			        }				
			}
		}.start();
	}
	
	

	public AndroidUpnpService getUpnpService() {
		return this.upnpService;
	}


	public void refreshBrowserNotification() {
		// Each step tolerates null: no connection, no registry or no device with this UDN makes
		// the method do nothing.
		Registry registry = upnpService!=null?upnpService.getRegistry():null; 
		LocalDevice mediaServerDevice = registry!=null?registry.getLocalDevice(mediaServer.getUdn(), true):null;
		
		if (mediaServerDevice != null){
			for (LocalService serviceContentDirectory : mediaServerDevice.getServices()) {
				// Matches services by id string and refreshes only the first ContentDirectory
				// found, through its implementation object.
				if (serviceContentDirectory.getServiceId().getId().equals("ContentDirectory")){
					((ContentDirectory)serviceContentDirectory.getManager().getImplementation()).refresh();
					return;
				}
			}
		}

	}
	
	
}
