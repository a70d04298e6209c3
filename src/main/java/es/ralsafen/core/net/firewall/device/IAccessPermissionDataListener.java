/*
 * Callback that receives the old and the new permission level on each change.
 */
package es.ralsafen.core.net.firewall.device;

public interface IAccessPermissionDataListener {

	public void onAccessPermissionLevelChanged(IAccessPermissionData.PermissionLevel previousLevel, IAccessPermissionData.PermissionLevel newLevel);
}
