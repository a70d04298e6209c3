/*
 * Contract for a device's permission level, its allowed check and one change listener.
 */
package es.ralsafen.core.net.firewall.device;

import android.os.Parcelable;

public interface IAccessPermissionData extends Parcelable {

	public static final int DEVICE_FORBIDDEN = 0;
	public static final int DEVICE_ALLOWED = 1;
	public static final int DEVICE_ALLOWED_ONLY_THIS_TIME = 2;
	public static final int DEVICE_UNKNOWN = -1;

	/**
	 * AccessPermissionData parcels these by name, so reordering keeps parcels readable. The
	 * ordinals differ from the int constants: DEVICE_UNKNOWN is -1 above but 0 here.
	 */
	public enum PermissionLevel {
		DEVICE_UNKNOWN,
		DEVICE_FORBIDDEN,
		DEVICE_ALLOWED,
		DEVICE_ALLOWED_ONLY_THIS_TIME
	}
	
	public void setPermissionLevel(PermissionLevel level);
	public PermissionLevel getPermissionLevel();
	public boolean isAccessAllowed();
	
	public void setAccessPermissionDataListener(IAccessPermissionDataListener listener);
	public void removeAccessPermissionDataListener();
}
