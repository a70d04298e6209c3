/*
 * Holds one profile value and reports each set to one optional listener, as AccessPermissionData
 * does for levels, but without parcel support.
 */
package es.ralsafen.core.net.firewall.device;

public class ProfileData implements IProfileData {

	private Profile mProfile = Profile.GENERIC;
	private IProfileDataListener mListener = null;

	public ProfileData(IProfileDataListener listener) {
		this(Profile.GENERIC, listener);
	}

	public ProfileData(Profile profile, IProfileDataListener listener) {
		mProfile = profile;
		mListener = listener;
	}

	/**
	 * Reports every call, even when the profile does not change, such as GENERIC set over GENERIC.
	 */
	@Override
	public void setProfile(Profile profile) {
		Profile previousProfile = mProfile;
		mProfile = profile;
		fireOnProfileChanged(previousProfile, mProfile);
	}

	@Override
	public Profile getProfile() {
		return mProfile;
	}

	@Override
	public void setProfileDataListener(IProfileDataListener listener) {
		mListener = listener;
	}

	@Override
	public void removeProfileDataListener() {
		mListener = null;
	}

	private void fireOnProfileChanged(Profile previousProfile, Profile newProfile) {
		if (mListener != null)
			mListener.onProfileChanged(previousProfile, newProfile);
	}
	
}
