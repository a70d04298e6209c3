/*
 * Contract for a device's profile choice and one listener told of each change.
 */
package es.ralsafen.core.net.firewall.device;

public interface IProfileData {

	public static final int PROFILE_GENERIC = 0;
	public static final int PROFILE_SAMSUNG = 1;
	public static final int PROFILE_LG = 2;
	public static final int PROFILE_UNKNOWN = -1;

	/**
	 * The ordinals differ from the int constants: UNKNOWN is -1 above but 0 here.
	 */
	public enum Profile {
		UNKNOWN,
		GENERIC,
		SAMSUNG,
		LG
	}

	public void setProfile(Profile profile);
	public Profile getProfile();

	public void setProfileDataListener(IProfileDataListener listener);
	public void removeProfileDataListener();
}
