/*
 * Decides which UPnP network devices may reach the local content by keeping two lists: known
 * devices, loaded from the database at construction and stored when allowed or forbidden, and
 * pending devices that were discovered but have no decision yet. Discovery events from
 * FirewallRegistry and the refresh methods both pass through onDeviceToAdd, which refreshes an
 * existing entry or hands a new one to addDeviceToPending. Permission and profile changes come
 * back from each known device through the IDeviceFirewallListener callbacks and update or delete
 * its stored row. Every listener event is posted to the Handler, and register must succeed before
 * registry events or refreshes have any effect.
 */
package es.ralsafen.core.net.firewall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.net.firewall.database.FirewallDataBaseHandler;
import es.ralsafen.core.net.firewall.device.DeviceFirewall;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData.PermissionLevel;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;
import es.ralsafen.core.net.firewall.device.IDeviceFirewallListener;
import es.ralsafen.core.net.firewall.device.IProfileData.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;

/**
 * 
 * @see IFirewall
 */
public class Firewall implements IFirewall, IFirewallRegistryListener, IDeviceFirewallListener {
	private static final String TAG = Firewall.class.getSimpleName();
	
	/**
	 * The Singleton instance
	 */
	private static Firewall mInstance;
	
	/**
	 * The system context
	 */
	private Context mContext = null;
	
	/**
	 * Listeners
	 */
	private ArrayList<IFirewallListener> mListeners = null;
	
	/**
	 * List of computers that have been accepted or denied to access to the local content
	 */
	private CopyOnWriteArrayList<IDeviceFirewall> mDevicesKnown = null;
	
	/**
	 * List of computers that are attempting to access to the local content
	 */
	private CopyOnWriteArrayList<IDeviceFirewall> mDevicesPending = null;
	
	/**
	 * Listener for network device changes
	 */
	private FirewallRegistry mFirewallRegistry = null;
	
	/**
	 * Android Server UPnP service
	 */
	private AndroidUpnpService mUpnpService = null;
	
	/**
	 * Flag to allow search local devices
	 */
	private boolean mLocalDevicesAllowed = false;
	
	/**
	 * Database handler
	 */
	private FirewallDataBaseHandler mFirewallDataBaseHandler = null; 
	
    /**
     * Handler used to deliver the listener events
     */
    private Handler mHandler;

	
	/**
	 * Do firewall initialization
	 */
	protected Firewall(Context pContext) {
		mContext = pContext;
		// The no-argument Handler binds to the Looper of the constructing thread, so every fire
		// method runs its listeners there, and the first getInstance call must come from a thread
		// that has a Looper.
		mHandler = new Handler();
		mListeners = new ArrayList<IFirewallListener>();
		mDevicesKnown = new CopyOnWriteArrayList<IDeviceFirewall>();
		mDevicesPending = new CopyOnWriteArrayList<IDeviceFirewall>();
		mFirewallRegistry = new FirewallRegistry();
		// Registry callbacks reach onDeviceToAdd and onDeviceToRemove only after register attaches
		// mFirewallRegistry to the UPnP registry.
		mFirewallRegistry.addFirewallListener(this);
		mLocalDevicesAllowed = false;
		
		mFirewallDataBaseHandler = new FirewallDataBaseHandler(mContext);
		
		// Needs mFirewallDataBaseHandler and mHandler to exist already, because it reads the
		// stored rows and posts the load event.
		initializeKnownDevices();
	}
	
	/**
	 * Get the firewall instance
	 * @return The Firewall instance
	 */
	public static Firewall getInstance(Context pContext) {
		if (mInstance == null) {
			// Only the first call's context is kept; later calls return the same instance and
			// ignore pContext.
			mInstance = new Firewall(pContext);
		}
		
		return mInstance;
	}	
	
	private void initializeKnownDevices() {
		List<IDeviceFirewall> tDevices = mFirewallDataBaseHandler.getAllDevices();
		
		mDevicesKnown.clear();
		mDevicesKnown.addAll(tDevices);
		
		//Add firewall listener
		for (IDeviceFirewall tDevice : mDevicesKnown) {
			// Attaching this firewall lets permission or profile changes on loaded devices update
			// their stored rows.
			tDevice.setDeviceFirewallListener(this);
		}
		
		// The event is posted rather than delivered directly, so a listener added on the same
		// thread right after getInstance returns still receives it.
		fireKnownDevicesLoad();
	}

	/**
	 * @see IFirewall#register() 
	 */
	public boolean register() {
		MediaServerCoreManager sMSManager = MediaServerCoreManager.getInstance(mContext);
		// Returns false, leaving mUpnpService unchanged, when the server is not started or has no
		// service; the stored service is later used by unregister and the refresh methods.
		if (sMSManager.isServerStarted() && sMSManager.getMediaServerService() != null) {
			mUpnpService = sMSManager.getMediaServerService().getUpnpService();
			if (mUpnpService != null) {
				mUpnpService.getRegistry().addListener(mFirewallRegistry);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * @see IFirewall#unregister() 
	 */
	public boolean unregister() {
		if (mUpnpService != null) {
			mUpnpService.getRegistry().removeListener(mFirewallRegistry);
		}
		
		// Pending devices are dropped without pending-removed events, while known devices stay in
		// memory.
		mDevicesPending.clear();
		
		return true;
	}
	
	/**
	 * @see IFirewall#addFirewallListener(IFirewallListener) 
	 */
	public void addFirewallListener(IFirewallListener pFirewallListener) {
		// Null listeners and duplicates are ignored, so a listener is notified at most once per
		// event.
		if (pFirewallListener != null) {
			if (!mListeners.contains(pFirewallListener)) {
				mListeners.add(pFirewallListener);
			}
		}
	}
	
	/**
	 * @see IFirewall#removeFirewallListener(IFirewallListener) 
	 */
	public void removeFirewallListener(IFirewallListener pFirewallListener) {
		if (pFirewallListener != null) {
			if (mListeners.contains(pFirewallListener)) {
				mListeners.remove(pFirewallListener);
			}
		}
	}
	
	/**
	 * Device added event
	 * @param aDevice Device added
	 */
	private void fireDeviceAdded(final IDeviceFirewall aDevice) {
		// Each fire method copies nothing: the listener list is read when the posted Runnable
		// runs, so a listener added before then also gets the event.
		mHandler.post(new Runnable() {
            public void run() {
                for (IFirewallListener tListener : mListeners) {
                	tListener.onFirewallDeviceAdded(aDevice);
                }
            }
		});
	}
	
	/**
	 * Device changed event
	 * @param aDevice Device changed
	 */
	private void fireDeviceChanged(final IDeviceFirewall aDevice) {
		mHandler.post(new Runnable() {
            public void run() {
                for (IFirewallListener tListener : mListeners) {
                	tListener.onFirewallDeviceChanged(aDevice);
                }
            }
		});
	}
	
	/**
	 * Device removed event
	 * @param aDevice Device removed
	 */
	private void fireDeviceRemoved(final IDeviceFirewall aDevice) {
		mHandler.post(new Runnable() {
            public void run() {
                for (IFirewallListener tListener : mListeners) {
                	tListener.onFirewallDeviceRemoved(aDevice);
                }
            }
		});
	}
	
	/**
	 * Added Device to Pending list event
	 * @param aDevice Device added to Pending List
	 */
	private void fireDeviceAddedToPending(final IDeviceFirewall aDevice) {
		mHandler.post(new Runnable() {
            public void run() {
                for (IFirewallListener tListener : mListeners) {
                	tListener.onFirewallDevicePendingAdded(aDevice);
                }
            }
		});
	}
	
	/**
	 * Changed Device from Pending list event
	 * @param aDevice Device changed from Pending List
	 */
	private void fireDeviceChangedFromPending(final IDeviceFirewall aDevice) {
		mHandler.post(new Runnable() {
            public void run() {
                for (IFirewallListener tListener : mListeners) {
                	tListener.onFirewallDevicePendingChanged(aDevice);
                }
            }
		});
	}
	
	/**
	 * Removed Device from Pending list event
	 * @param aDevice Device removed from Pending List
	 */
	private void fireDeviceRemovedFromPending(final IDeviceFirewall aDevice) {
		mHandler.post(new Runnable() {
            public void run() {
                for (IFirewallListener tListener : mListeners) {
                	tListener.onFirewallDevicePendingRemoved(aDevice);
                }
            }
		});
	}
	
	/**
	 * Event that is sent when the list of known devices has been loaded
	 */
	private void fireKnownDevicesLoad() {
		mHandler.post(new Runnable() {
            public void run() {
                for (IFirewallListener tListener : mListeners) {
                	tListener.onFirewallKnownDevicesLoad();
                }
            }
		});
	}
	
	/**
	 * @see IFirewall#refreshNetworkDevices()
	 */
	public void refreshNetworkDevices() {
		// Pending is rebuilt from the registry's current devices without removal events; known
		// devices in it are refreshed in place, and the search below reports further devices later
		// through the registry listener.
		mDevicesPending.clear();
		
		if (mUpnpService != null) {
			for (Device tDevice : mUpnpService.getRegistry().getDevices()) {
				if (tDevice instanceof LocalDevice) {
					// Local devices follow the same flag that FirewallRegistry uses in
					// localDeviceAdded.
					if (mLocalDevicesAllowed) {
						onDeviceToAdd(tDevice);
					}
				} else if (tDevice instanceof RemoteDevice) {
					onDeviceToAdd(tDevice);
				}
			}
			
			mUpnpService.getControlPoint().search();
		}
	}
	
	/**
	 * @see IFirewall#refreshNetworkDevicesFromCache()
	 */
	public void refreshNetworkDevicesFromCache() {
		// Same replay as refreshNetworkDevices but without starting a network search.
		mDevicesPending.clear();
		
		if (mUpnpService != null) {
			for (Device tDevice : mUpnpService.getRegistry().getDevices()) {
				if (tDevice instanceof LocalDevice) {
					if (mLocalDevicesAllowed) {
						onDeviceToAdd(tDevice);
					}
				} else if (tDevice instanceof RemoteDevice) {
					onDeviceToAdd(tDevice);
				}
			}
		}
	}

	/**
	 * @see IFirewall#listDevicesKnown()
	 */
	public List<IDeviceFirewall> listDevicesKnown() {
		// Returns the live list, so callers see later additions and removals; iterating it works
		// over a snapshot.
		return mDevicesKnown;
	}

	/**
	 * @see IFirewall#listDevicesPending()
	 */
	public List<IDeviceFirewall> listDevicesPending() {
		return mDevicesPending;
	}
	
	/**
	 * @see IFirewall#setAllowSearchLocalDevices(boolean)
	 */
	public void setAllowSearchLocalDevices(boolean pAllow) {
		mLocalDevicesAllowed = pAllow;
		// The flag is held in both objects: this copy filters refreshes, and the registry copy
		// filters local devices as they are discovered.
		mFirewallRegistry.setAllowSearchLocalDevices(pAllow);
	}
	
	/**
	 * @see IFirewall#isAllowSearchLocalDevices()
	 */
	public boolean isAllowSearchLocalDevices() {
		return mLocalDevicesAllowed;
	}
	
	/**
	 * @see IFirewall#changeAccessPermissionToAllDevicesWithSameHost(IDeviceFirewall) 
	 */
	public void changeAccessPermissionToAllDevicesWithSameHost(IDeviceFirewall pDevice) {
		// Only known devices are searched, and pDevice is skipped by UUID; for example, if known
		// devices A, B and C share a host and A is ALLOWED, B and C become ALLOWED.
		List<IDeviceFirewall> tDevices = getDevicesByHost(pDevice.getHost());
		PermissionLevel tLevel = pDevice.getAccessPermission().getPermissionLevel();
		
		for (IDeviceFirewall tDeviceFirewall : tDevices) {
			if (!tDeviceFirewall.getUuid().equals(pDevice.getUuid())) {
				tDeviceFirewall.getAccessPermission().setPermissionLevel(tLevel);
			}
		}
	}
	
	/**
	 * @param pUUID Device UUID
	 * @see IFirewall#getDeviceByUuid(String)
	 */
	public IDeviceFirewall getDeviceByUuid(String pUUID) {
		for (IDeviceFirewall tDevice : mDevicesKnown) {
			// Linear scan of the known list by UUID; returns null when there is no match.
			if (tDevice.getUuid().equals(pUUID)) {
				return tDevice;
			}
		}
		
		return null;
	}
	
	/**
	 * @param pHost Device Host
	 * @see IFirewall#getDevicesByHost(String)
	 */
	public List<IDeviceFirewall> getDevicesByHost(String pHost) {
		// Always a new list, empty when no known device has that host.
		List<IDeviceFirewall> tDevices = new ArrayList<IDeviceFirewall>();
		
		for (IDeviceFirewall tDevice : mDevicesKnown) {
			if (tDevice.getHost().equals(pHost)) {
				tDevices.add(tDevice);
			}
		}
		
		return tDevices;
	}
	
	/**
	 * @see IFirewall#getDeviceByUuidFromPending(String) 
	 */
	public IDeviceFirewall getDeviceByUuidFromPending(String pUUID) {
		for (IDeviceFirewall tDevice : mDevicesPending) {
			if (tDevice.getUuid().equals(pUUID)) {
				return tDevice;
			}
		}
		
		return null;
	}
	
	/**
	 * @see IFirewall#addDeviceToPending(IDeviceFirewall) 
	 */
	public void addDeviceToPending(IDeviceFirewall pDevice) {
		SharedPreferences tPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Both settings fall back to resource defaults; valueOf throws IllegalArgumentException if
		// the stored string is not a PermissionLevel name.
		boolean tMove = tPreferences.getBoolean(Preferences.PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT,
				mContext.getResources().getBoolean(R.bool.preference_default_firewall_move_pending_devices_to_known_by_default));
		PermissionLevel tPermission = PermissionLevel.valueOf(tPreferences.getString(Preferences.PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT, 
				mContext.getString(R.string.preference_default_firewall_access_permission_per_default)));
		
		// When moving is on, the device skips the pending list entirely. An unknown device takes
		// the level of the first known device on its host, otherwise the default; for example, a
		// new device on a host whose known device is FORBIDDEN becomes FORBIDDEN and is stored. A
		// device that already has a level keeps it.
		if (tMove) {
			if (pDevice.getAccessPermission().getPermissionLevel() == PermissionLevel.DEVICE_UNKNOWN) {
				List<IDeviceFirewall> tDevices = getDevicesByHost(pDevice.getHost());
				if (tDevices.size() > 0) {
					pDevice.getAccessPermission().setPermissionLevel(tDevices.get(0).getAccessPermission().getPermissionLevel());
				} else {
					pDevice.getAccessPermission().setPermissionLevel(tPermission);
				}
			}
			
			addDeviceKnown(pDevice);
		} else {
			// A device the list already contains raises no second pending-added event.
			if (!mDevicesPending.contains(pDevice)) {
				mDevicesPending.add(pDevice);
				fireDeviceAddedToPending(pDevice);
			}
		}
	}
	
	/**
	 * @see IFirewall#removeDeviceFromPending(IDeviceFirewall) 
	 */
	public void removeDeviceFromPending(IDeviceFirewall pDevice) {
		if (mDevicesPending.contains(pDevice)) {
			mDevicesPending.remove(pDevice);
			fireDeviceRemovedFromPending(pDevice);
		}
	}
	
	/**
	 * @see IFirewall#addDeviceKnown(IDeviceFirewall) 
	 */
	public void addDeviceKnown(IDeviceFirewall pDevice) {
		// A device already known is ignored, so no second row or event is produced.
		if (!mDevicesKnown.contains(pDevice)) {
			mDevicesKnown.add(pDevice);
			//Add firewall listener
			pDevice.setDeviceFirewallListener(this);
			
			// Only allowed and forbidden devices are written to the database; other levels live
			// only in memory and are gone after the known list is reloaded at startup.
			switch (pDevice.getAccessPermission().getPermissionLevel()) {
			case DEVICE_FORBIDDEN:
			case DEVICE_ALLOWED:
				mFirewallDataBaseHandler.addDevice(pDevice);
				break;
			default:
				break;
			}
			
			fireDeviceAdded(pDevice);
		}
	}
	
	/**
	 * @see IFirewall#removeDeviceKnown(IDeviceFirewall) 
	 */
	public void removeDeviceKnown(IDeviceFirewall pDevice) {
		if (mDevicesKnown.contains(pDevice)) {
			mDevicesKnown.remove(pDevice);
			// Detaching first means the reset to DEVICE_UNKNOWN below is not reported to
			// onAccessPermissionLevelChanged through this firewall.
			pDevice.removeDeviceFirewallListener();
			mFirewallDataBaseHandler.deleteDevice(pDevice);
			fireDeviceRemoved(pDevice);
			
			pDevice.getAccessPermission().setPermissionLevel(PermissionLevel.DEVICE_UNKNOWN);
			// With the move-to-known preference on, addDeviceToPending puts the device straight
			// back into the known list with its host's or the default level.
			addDeviceToPending(pDevice);
		}
	}
	
	/**
	 * @see IFirewall#moveDeviceFromPendingToKnown(IDeviceFirewall) 
	 */
	public void moveDeviceFromPendingToKnown(IDeviceFirewall pDevice) {
		// Leaving pending first means the device is never in both lists at once.
		removeDeviceFromPending(pDevice);
		addDeviceKnown(pDevice);
	}
	
	/**
	 * Remove the access of the device from the MediaServer
	 * @param pDevice Device
	 */
	protected void removeDevice(IDeviceFirewall pDevice) {
		// A device in neither list still has any stored row deleted.
		if (mDevicesKnown.contains(pDevice)) {
			removeDeviceKnown(pDevice);
		} else if (mDevicesPending.contains(pDevice)) {
			removeDeviceFromPending(pDevice);
		} else {
			mFirewallDataBaseHandler.deleteDevice(pDevice);
		}
	}
	
	/**
	 * Update the data of the device
	 * @param pDevice Device
	 */
	protected void updateDevice(IDeviceFirewall pDevice) {
		// Writes or inserts the row before listeners are told, so a listener reading the database
		// sees the new data.
		mFirewallDataBaseHandler.addDeviceOrUpdate(pDevice);
		fireDeviceChanged(pDevice);
	}

	/**
	 * @see IFirewallRegistryListener#onDeviceToAdd(Device) 
	 */
	public void onDeviceToAdd(Device pDevice) {
		// The wrapper is built only to read the UUID; an existing known or pending entry keeps its
		// permission and just takes the fresh device data.
		IDeviceFirewall tDevice = new DeviceFirewall(pDevice);
		
		IDeviceFirewall tDeviceFromKnown = this.getDeviceByUuid(tDevice.getUuid());
		if (tDeviceFromKnown != null) {
			tDeviceFromKnown.setDeviceData(pDevice);
			
			fireDeviceChanged(tDeviceFromKnown);
		} else {
			IDeviceFirewall tDeviceFromPending = getDeviceByUuidFromPending(tDevice.getUuid());
			if (tDeviceFromPending != null) {
				tDeviceFromPending.setDeviceData(pDevice);
				
				fireDeviceChangedFromPending(tDeviceFromPending);
			} else {
				addDeviceToPending(tDevice);
			}
		}
		
	}

	/**
	 * @see IFirewallRegistryListener#onDeviceToRemove(Device)
	 */
	public void onDeviceToRemove(Device pDevice) {
		// Only pending devices are dropped; a known device stays known when it leaves the network.
		IDeviceFirewall tDevice = new DeviceFirewall(pDevice);
		
		// Becomes null when the device is not pending, and removeDeviceFromPending then does
		// nothing because the list contains no null.
		tDevice = getDeviceByUuidFromPending(tDevice.getUuid());
		
		removeDeviceFromPending(tDevice);
	}

	/**
	 * @see IDeviceFirewallListener#onAccessPermissionLevelChanged(IDeviceFirewall, PermissionLevel, PermissionLevel)
	 */
	public void onAccessPermissionLevelChanged(IDeviceFirewall pDevice,
			PermissionLevel pPreviousPermissionLevel, 
			PermissionLevel pNewPermissionLevel) {
		// Known devices react when they were stored or become allowed or forbidden; a first
		// decision on a pending device is stored through addDeviceKnown instead.
		if (mDevicesKnown.contains(pDevice)
				&& (pPreviousPermissionLevel == PermissionLevel.DEVICE_ALLOWED
				|| pPreviousPermissionLevel == PermissionLevel.DEVICE_FORBIDDEN
				|| pNewPermissionLevel == PermissionLevel.DEVICE_ALLOWED
				|| pNewPermissionLevel == PermissionLevel.DEVICE_FORBIDDEN)) {
			// For example, ALLOWED to FORBIDDEN rewrites the row, while ALLOWED to
			// DEVICE_ALLOWED_ONLY_THIS_TIME goes through removeDevice and sends the device back to
			// pending as DEVICE_UNKNOWN.
			if (pNewPermissionLevel != PermissionLevel.DEVICE_ALLOWED_ONLY_THIS_TIME
					&& pNewPermissionLevel != PermissionLevel.DEVICE_UNKNOWN) {
				// Allowed or forbidden keeps the device and writes its stored row, adding it when
				// it was held only in memory.
				updateDevice(pDevice);
			} else {
				removeDevice(pDevice);
			}
		}
	}

	/**
	 * @see IDeviceFirewallListener#onProfileChanged(IDeviceFirewall, Profile, Profile)  
	 */
	public void onProfileChanged(IDeviceFirewall pDevice,
			Profile pPreviousProfile, 
			Profile pNewProfile) {
		if (mDevicesKnown.contains(pDevice)) {
			// Profile changes are stored only for devices whose level gives them a database row.
			switch (pDevice.getAccessPermission().getPermissionLevel()) {
			case DEVICE_ALLOWED:
			case DEVICE_FORBIDDEN:
				updateDevice(pDevice);
				
				break;
			default:
				break;
			}
		}
	}

}
