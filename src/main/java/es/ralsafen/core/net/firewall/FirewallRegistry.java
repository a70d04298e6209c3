package es.ralsafen.core.net.firewall;

import android.util.Log;

import java.util.ArrayList;

import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * 
 * @see IFirewallRegistry
 */
public class FirewallRegistry extends DefaultRegistryListener implements IFirewallRegistry {
	private final static String TAG = FirewallRegistry.class.getSimpleName();
	
	/**
	 * Flag to allow search local devices
	 */
	private boolean mLocalDevicesAllowed = false;
	
	/**
	 * Listener of Firewall Registry
	 */
	private ArrayList<IFirewallRegistryListener> mListeners;
	
	/**
	 * Constructor
	 */
	public FirewallRegistry() {
		mLocalDevicesAllowed = false;
		mListeners = new ArrayList<IFirewallRegistryListener>();
	}
	
	/**
	 * Network Device up
	 * @param pRegistry Service Registry
	 * @param pDevice Network Device up
	 * @see DefaultRegistryListener
	 */
	@Override  
    public void remoteDeviceDiscoveryStarted(Registry pRegistry, RemoteDevice pDevice) {
		// Discovery start already counts as an add, so devices show up before their description is
		// fully read.
		Log.i(TAG, "remoteDeviceDiscoveryStarted: " + pDevice);
		
        fireDeviceToAdd(pDevice);
    } 
	
	/**
	 * Network Device don't response
	 * @param pRegistry Service Registry
	 * @param pDevice Network Device down
	 * @see DefaultRegistryListener
	 */
	@Override  
    public void remoteDeviceDiscoveryFailed(Registry pRegistry, RemoteDevice pDevice, Exception pException) {
		Log.w(TAG, "remoteDeviceDiscoveryFailed: " + pDevice);
		
        // A failed discovery is treated like a removal, undoing the add sent when discovery
        // started.
        fireDeviceToRemove(pDevice); 
    } 
	
	/**
	 * Network Device up
	 * @param pRegistry Service Registry
	 * @param pDevice Network Device up
	 * @see DefaultRegistryListener
	 */
	@Override
    public void remoteDeviceAdded(Registry pRegistry, RemoteDevice pDevice) {
		Log.i(TAG, "remoteDeviceAdded: " + pDevice);
		
       	// A device that passed discovery start arrives here a second time; listeners must tolerate
       	// a repeated add.
       	fireDeviceToAdd(pDevice);
    }
	
	/**
	 * Network Device down
	 * @param pRegistry Service Registry
	 * @param pDevice Network Device down
	 * @see DefaultRegistryListener
	 */
	@Override
    public void remoteDeviceRemoved(Registry pRegistry, RemoteDevice pDevice) {
		Log.i(TAG, "remoteDeviceRemoved: " + pDevice);
		
        fireDeviceToRemove(pDevice);
    }
	
	/**
	 * Network Device up
	 * @param pRegistry Service Registry
	 * @param pDevice Network Device up
	 * @see DefaultRegistryListener
	 */
	@Override
    public void localDeviceAdded(Registry pRegistry, LocalDevice pDevice) {
		Log.i(TAG, "localDeviceAdded: " + pDevice);
		
		// Local devices are ignored unless allowed, matching the filter in the firewall refresh.
		if (mLocalDevicesAllowed) {
			fireDeviceToAdd(pDevice);
		}
    }
	
	/**
	 * Network Device down
	 * @param pRegistry Service Registry
	 * @param pDevice Network Device down
	 * @see DefaultRegistryListener
	 */	
	@Override
    public void localDeviceRemoved(Registry pRegistry, LocalDevice pDevice) {
		Log.i(TAG, "localDeviceRemoved: " + pDevice);
		
		// Forwarded whatever the flag is now, so a local device added while it was on still leaves
		// once the flag is off; the firewall drops only a device it holds.
		fireDeviceToRemove(pDevice);
    }
	
	/**
	 * Add the device to the firewall
	 * @param pDevice Device
	 */
	public void fireDeviceToAdd(Device pDevice) {
		// Runs on the registry's callback thread, not the UI thread; listeners hand off any UI
		// work themselves.
		for (IFirewallRegistryListener tListener : mListeners) {
			tListener.onDeviceToAdd(pDevice);
		}
	}
	
	/**
	 * Remove the device from the firewall
	 * @param pDevice Device
	 */
	public void fireDeviceToRemove(Device pDevice) {
		for (IFirewallRegistryListener tListener : mListeners) {
			tListener.onDeviceToRemove(pDevice);
		}
	}
	
	/**
	 * Add Listener
	 * @param pListener Firewall Registry Listener
	 */
	public void addFirewallListener(IFirewallRegistryListener pListener) {
		if (pListener != null) {
			if (!mListeners.contains(pListener)) {
				mListeners.add(pListener);
			}
		}
	}
	
	/**
	 * Remove Listener
	 * @param pListener Firewall Registry Listener
	 */
	public void removeFirewallListener(IFirewallRegistryListener pListener) {
		if (pListener != null) {
			if (mListeners.contains(pListener)) {
				mListeners.remove(pListener);
			}
		}
	}
	
	/**
	 * @see IFirewallRegistry#setAllowSearchLocalDevices(boolean)
	 */
	public void setAllowSearchLocalDevices(boolean pAllow) {
		mLocalDevicesAllowed = pAllow;
	}
	
	/**
	 * @see IFirewallRegistry#isAllowSearchLocalDevices()
	 */
	public boolean isAllowSearchLocalDevices() {
		return mLocalDevicesAllowed;
	}
}
