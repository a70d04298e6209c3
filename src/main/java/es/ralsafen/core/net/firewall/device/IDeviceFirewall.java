/*
 * Contract for one firewall entry: its identity and display values, the permission and profile
 * objects it owns, the backing Device, and one listener told of permission and profile changes.
 */
package es.ralsafen.core.net.firewall.device;

import org.jupnp.model.meta.Device;

public interface IDeviceFirewall {

	public void setIsSpecialDevice(boolean isSpecial);
	public boolean isSpecialDevice();
	public String getUuid();
	public String getHost();
	public String getFriendlyName();
	public void setFriendlyName(String friendlyName);
	public void setAccessPermission(IAccessPermissionData permission);
	public IAccessPermissionData getAccessPermission();
	public void setDeviceProfileData(IProfileData profile);
	public IProfileData getDeviceProfileData();
	public void setDeviceData(Device device);
	public Device getDeviceData();
	public void setDeviceFirewallListener(IDeviceFirewallListener listener);
	public void removeDeviceFirewallListener();
}
