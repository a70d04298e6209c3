package es.ralsafen.core.net.firewall;

import es.ralsafen.core.net.firewall.device.IDeviceFirewall;

/**
 * Firewall Listener interface
 *
 */
public interface IFirewallListener {
	
	/**
	 * Initial event for Known Devices list load
	 */
	public void onFirewallKnownDevicesLoad();

	/**
	 * Added Device to Known list event
	 * @param pDevice Device added to Known List
	 */
	public void onFirewallDeviceAdded(IDeviceFirewall pDevice);
	
	/**
	 * Changed Device from Known list event
	 * @param pDevice Device changed from Known List
	 */
	public void onFirewallDeviceChanged(IDeviceFirewall pDevice);
	
	/**
	 * Removed Device from Known list event
	 * @param pDevice Device removed from Known List
	 */
	public void onFirewallDeviceRemoved(IDeviceFirewall pDevice);
	
	/**
	 * Added Device to Pending list event
	 * @param pDevice Device added to Pending List
	 */
	public void onFirewallDevicePendingAdded(IDeviceFirewall pDevice);

	/**
	 * Changed Device from Pending list event
	 * @param pDevice Device changed from Pending List
	 */
	public void onFirewallDevicePendingChanged(IDeviceFirewall pDevice);

	/**
	 * Removed Device from Pending list event
	 * @param pDevice Device removed from Pending List
	 */
	public void onFirewallDevicePendingRemoved(IDeviceFirewall pDevice);
}
