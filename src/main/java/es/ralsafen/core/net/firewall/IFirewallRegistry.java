package es.ralsafen.core.net.firewall;

/**
 * Wraps the UPnP registry callbacks and forwards device add and remove events to its listeners.
 */
public interface IFirewallRegistry {

	/**
	 * Add a Listener to the Firewall Registry
	 * @param pListener Firewall Registry listener
	 */
	public void addFirewallListener(IFirewallRegistryListener pListener);
	
	/**
	 * Remove a Listener from the Firewall Registry
	 * @param pListener Firewall Registry listener
	 */
	public void removeFirewallListener(IFirewallRegistryListener pListener);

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
	
}
