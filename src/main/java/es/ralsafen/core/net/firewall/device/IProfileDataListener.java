/*
 * Callback that receives the old and the new profile on each change.
 */
package es.ralsafen.core.net.firewall.device;

public interface IProfileDataListener {

	public void onProfileChanged(IProfileData.Profile previousProfile, IProfileData.Profile newProfile);
}
