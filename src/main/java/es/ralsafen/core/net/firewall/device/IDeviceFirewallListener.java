/*
 * Receives permission and profile changes from any entry; the changed entry comes first, so one
 * listener can serve many entries.
 */
package es.ralsafen.core.net.firewall.device;

public interface IDeviceFirewallListener {

	public void onAccessPermissionLevelChanged(IDeviceFirewall device, IAccessPermissionData.PermissionLevel previousLevel, IAccessPermissionData.PermissionLevel newLevel);
	public void onProfileChanged(IDeviceFirewall device, IProfileData.Profile previousProfile, IProfileData.Profile newProfile);
}
