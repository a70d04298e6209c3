package es.ralsafen.core.net.firewall;

import org.jupnp.model.meta.Device;

/**
 * Firewall Registry Listeners Interface for Cling
 */
public interface IFirewallRegistryListener {

	/**
	 * Add device to pending device list
	 * @param pDevice New Device Added
	 */
	public void onDeviceToAdd(final Device pDevice);
	
	/**
	 * Remove device from pending device list
	 * @param pDevice New Device Removed
	 */
	public void onDeviceToRemove(final Device pDevice);
	
}
