/*
 * Wraps one firewall entry in one of two forms: a discovered jUPnP Device, whose uuid, host and
 * name are read from the device, or a special client built from a request's remote address, whose
 * values are stored here. Each entry owns a permission object and a profile object and registers
 * itself as their listener. A change to either comes back through onAccessPermissionLevelChanged
 * or onProfileChanged and is passed on to the IDeviceFirewallListener with this entry attached.
 * Entries compare and hash by uuid.
 */
package es.ralsafen.core.net.firewall.device;

import org.jupnp.model.message.header.AVClientInfoHeader;
import org.jupnp.model.message.header.UpnpHeader;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.profile.RemoteClientInfo;

public class DeviceFirewall implements IDeviceFirewall, IAccessPermissionDataListener, IProfileDataListener {

	private IAccessPermissionData mPermission = null;
	private IProfileData mProfile = null;
	private Device mDevice = null;
	private String mUuid = "";
	private String mFriendlyName = "";
	private String mHost = "";
	private boolean mIsSpecial = false;
	private IDeviceFirewallListener mListener = null;
	
	/**
	 * The device must be non-null and have an identity, because the uuid is read from its UDN at
	 * once; host and name stay empty and are read from the device later.
	 */
	public DeviceFirewall(Device device) {
		
		// Set defaults
		mPermission = new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_UNKNOWN, this);
		mProfile = new ProfileData(IProfileData.Profile.GENERIC, this);
		// Set device in context
		mDevice = device;
		mIsSpecial = false;
		mUuid = mDevice.getIdentity().getUdn().toString();
	}

	public DeviceFirewall(RemoteClientInfo remoteClientInfo) {

		// Set defaults
		mPermission = new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_UNKNOWN, this);
		mProfile = new ProfileData(IProfileData.Profile.GENERIC, this);
		// Set special device data
		AVClientInfoHeader avClientInfoHeader = (AVClientInfoHeader)remoteClientInfo.getRequestHeaders().getFirstHeader(UpnpHeader.Type.EXT_AV_CLIENT_INFO);
		mUuid = remoteClientInfo.getRemoteAddress().getHostAddress();
		if (avClientInfoHeader != null)
			mUuid += "-" + avClientInfoHeader.getString();
		mIsSpecial = true;
		mHost = remoteClientInfo.getRemoteAddress().getHostAddress();
		mFriendlyName = extractFriendlyName(avClientInfoHeader);
		// Falls back to the canonical host name, which InetAddress gives as the address text when
		// the lookup fails; the else belongs to the inner null check.
		if (mFriendlyName==null || mFriendlyName.isEmpty())
			if (remoteClientInfo.getRemoteAddress().getCanonicalHostName() != null)
				mFriendlyName = remoteClientInfo.getRemoteAddress().getCanonicalHostName();
			else
				mFriendlyName = remoteClientInfo.getRemoteAddress().getHostAddress();
	}
	
	/**
	 * The default permission made by this(device) is replaced, and the given permission takes this
	 * entry as its listener, so its changes reach mListener.
	 */
	public DeviceFirewall(Device device, IAccessPermissionData permission) {
		this(device);
		mPermission = permission;
		mPermission.setAccessPermissionDataListener(this);
	}

	public DeviceFirewall(RemoteClientInfo remoteClientInfo, IAccessPermissionData permission) {
		this(remoteClientInfo);
		mPermission = permission;
		mPermission.setAccessPermissionDataListener(this);
	}

	/**
	 * Builds a special entry from stored values with no Device; it must stay special, because the
	 * non-special paths of getHost and getFriendlyName read mDevice.
	 */
	public DeviceFirewall(String uuid, String host, String friendlyName, IAccessPermissionData.PermissionLevel permission, IProfileData.Profile profile) {
		mIsSpecial = true;
		mUuid = uuid;
		mHost = host;
		mFriendlyName = friendlyName;
		mPermission = new AccessPermissionData(permission, this);
		mProfile = new ProfileData(profile, this);
	}

	/**
	 * Detaches the old permission's listener first, so only the current object reports changes
	 * here; a null permission throws NullPointerException.
	 */
	@Override
	public void setAccessPermission(IAccessPermissionData permission) {
		if (mPermission != null)
			mPermission.removeAccessPermissionDataListener();
		mPermission = permission;
		mPermission.setAccessPermissionDataListener(this);
	}
	
	@Override
	public IAccessPermissionData getAccessPermission() {
		return mPermission;
	}

	@Override
	public void setDeviceProfileData(IProfileData profile) {
		if (mProfile != null)
			mProfile.removeProfileDataListener();
		mProfile = profile;
		mProfile.setProfileDataListener(this);
	}

	@Override
	public IProfileData getDeviceProfileData() {
		return mProfile;
	}

	/**
	 * A non-null device makes the entry non-special and resets the uuid from its UDN, which
	 * changes equals and hashCode. Remove the entry from any hash-based collection before calling
	 * this and add it back after. A null device leaves every other field as it was.
	 */
	@Override
	public void setDeviceData(Device device) {
		mDevice = device;
		if (mDevice != null) {
			mIsSpecial = false;
			mUuid = mDevice.getIdentity().getUdn().toString();
			mHost = "";
			mFriendlyName = "";
		}
	}

	@Override
	public Device getDeviceData() {
		return mDevice;
	}

	/**
	 * Identity rests on uuid alone, so two entries for the same device compare equal, and hash
	 * alike, whatever their permission or profile.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DeviceFirewall that = (DeviceFirewall)o;

		if (!mUuid.equals(that.getUuid()))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return mUuid.hashCode();
	}
	
	@Override
	public String toString() {
		return getFriendlyName();
	}

	@Override
	public void setIsSpecialDevice(boolean isSpecial) {
		mIsSpecial = isSpecial;
	}

	@Override
	public boolean isSpecialDevice() {
		return mIsSpecial;
	}

	@Override
	public String getUuid() {
		return mUuid;
	}

	@Override
	public String getHost() {
		if (isSpecialDevice())
			return mHost;

		// Remote devices give the host of their descriptor URL; other identities fall back to
		// mHost, which is empty after setDeviceData.
		DeviceIdentity deviceIdentity = mDevice.getIdentity();
		if (deviceIdentity instanceof RemoteDeviceIdentity)
			return ((RemoteDeviceIdentity)deviceIdentity).getDescriptorURL().getHost();

		return mHost;
	}

	@Override
	public String getFriendlyName() {
		if (isSpecialDevice())
			return mFriendlyName;

		// Prefers the friendly name in the details and falls back to the display string when the
		// details or the name are missing.
		if (getDeviceData().getDetails() != null && getDeviceData().getDetails().getFriendlyName() != null)
			return getDeviceData().getDetails().getFriendlyName();
		
		return getDeviceData().getDisplayString();
	}

	/**
	 * Takes effect only on special entries, since the others read their name from the device.
	 */
	@Override
	public void setFriendlyName(String friendlyName) {
		mFriendlyName = friendlyName;
	}

	@Override
	public void setDeviceFirewallListener(IDeviceFirewallListener listener) {
		mListener = listener;
	}

	@Override
	public void removeDeviceFirewallListener() {
		mListener = null;
	}
	
	private void fireOnAccessPermissionLevelChanged(IAccessPermissionData.PermissionLevel previousLevel, IAccessPermissionData.PermissionLevel newLevel) {
		if (mListener != null)
			mListener.onAccessPermissionLevelChanged(this, previousLevel, newLevel);
	}
	
	private void fireOnProfileChanged(IProfileData.Profile previousProfile, IProfileData.Profile newProfile) {
		if (mListener != null)
			mListener.onProfileChanged(this, previousProfile, newProfile);
	}

	// Returns the "mn" value of the header, or the whole header value if it has none
	private String extractFriendlyName(AVClientInfoHeader avClientInfoHeader) {
		String friendlyName = "";
		
		if (avClientInfoHeader == null)
			return friendlyName;
		
		friendlyName = avClientInfoHeader.getValue();
		// For a value like mn="TV" the name becomes TV; with no closing quote, the name runs to
		// the end of the value.
		int ini = friendlyName.indexOf("mn=\"");
		if (ini > -1) {
			String s = friendlyName.substring(ini+"mn=\"".length(), friendlyName.length());
			int fin = s.indexOf("\"");
			friendlyName = fin > -1 ? s.substring(0,fin) : s;
		}

		return friendlyName;
	}
	
	/**
	 * Called by the owned permission object; relays the change with this entry attached.
	 */
	@Override
	public void onAccessPermissionLevelChanged(IAccessPermissionData.PermissionLevel previousLevel, IAccessPermissionData.PermissionLevel newLevel) {
		fireOnAccessPermissionLevelChanged(previousLevel, newLevel);		
	}

	@Override
	public void onProfileChanged(IProfileData.Profile previousProfile, IProfileData.Profile newProfile) {
		fireOnProfileChanged(previousProfile, newProfile);
	}
}
