package es.ralsafen.core.net.firewall;

import es.ralsafen.core.net.firewall.device.IDeviceFirewall;

import java.util.List;

/**
 * Firewall that controls which network devices can access the local content
 *
 */
public interface IFirewall {
	
	/**
	 * Register the firewall in the UPnP registry of the media server
	 * @return true if the firewall has been registered, false otherwise
	 */
	public boolean register();
	
	/**
	 * Unregister the firewall from the UPnP registry and clear the pending devices
	 * @return true
	 */
	public boolean unregister();

	/**
	 * Add Listener to the Firewall
	 * @param pListener Firewall Listener
	 */
	public void addFirewallListener(IFirewallListener pListener);
	
	/**
	 * Remove Listener to the Firewall
	 * @param pListener Firewall Listener
	 */
	public void removeFirewallListener(IFirewallListener pListener);
	
	/**
	 * Reload the network devices from the registry and start a new search
	 */
	public void refreshNetworkDevices();
	
	/**
	 * Reload the network devices from the registry without a new search
	 */
	public void refreshNetworkDevicesFromCache();
	
	/**
	 * 
	 * @return IDeviceFirewall Devices Known List
	 */
	public List<IDeviceFirewall> listDevicesKnown();
	
	/**
	 * 
	 * @return IDeviceFirewall Devices Pending List
	 */
	public List<IDeviceFirewall> listDevicesPending();
	
	/**
	 * Allow or deny the searching of local devices
	 * @param pAllow true to allow the searching of local devices, false otherwise
	 */
	public void setAllowSearchLocalDevices(boolean pAllow);
	
	/**
	 * Check if searching of local devices is allowed
	 * @return true if searching of local devices is allowed, false otherwise 
	 */
	public boolean isAllowSearchLocalDevices();
	
	/**
	 * Set the access permission level of the given device to all other known devices
	 * that have the same host
	 * @param pDevice Device to have the change in access permissions
	 */
	public void changeAccessPermissionToAllDevicesWithSameHost(IDeviceFirewall pDevice);
	
	/**
	 * Get Device From Known Devices List
	 * @param pUUID Device UUID
	 * @return The Device if it exists in the known device list, null otherwise
	 */
	public IDeviceFirewall getDeviceByUuid(String pUUID);

	/**
	 * Get Device From Pending Devices List
	 * @param pUUID Device UUID
	 * @return The Device if it exists in the pending device list, null otherwise
	 */
	public IDeviceFirewall getDeviceByUuidFromPending(String pUUID);

	/**
	 * Get All Known Devices By Same Host
	 * @param pHost Devices Host
	 * @return The known devices with that host, an empty list if there are none
	 */
	public List<IDeviceFirewall> getDevicesByHost(String pHost);
	
	/**
	 * Add Device To Pending Devices List
	 * @param pDevice Device to be added
	 */
	public void addDeviceToPending(IDeviceFirewall pDevice);

	/**
	 * Remove Device From Pending Devices List
	 * @param pDevice Device to be removed
	 */
	public void removeDeviceFromPending(IDeviceFirewall pDevice);
	
	/**
	 * Add Device To Known Devices List
	 * @param pDevice Device to be added
	 */
	public void addDeviceKnown(IDeviceFirewall pDevice);
	
	/**
	 * Remove Device From Known Devices List
	 * @param pDevice Device to be removed
	 */
	public void removeDeviceKnown(IDeviceFirewall pDevice);

	/**
	 * Move Device From Pending Devices List To Known Devices List
	 * @param pDevice Device to be moved
	 */
	public void moveDeviceFromPendingToKnown(IDeviceFirewall pDevice);

}
