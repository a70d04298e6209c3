/*
 * Holds one device's permission level, answers whether that level lets the device through, and
 * reports each change to one optional listener. The level travels through Android parcels as its
 * constant name, and CREATOR rebuilds it through the private Parcel constructor.
 */
package es.ralsafen.core.net.firewall.device;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessPermissionData implements IAccessPermissionData {

	public final static Parcelable.Creator<IAccessPermissionData> CREATOR = new Parcelable.Creator<IAccessPermissionData>() {
		public IAccessPermissionData createFromParcel(Parcel in) {
			return new AccessPermissionData(in);
		}

		public IAccessPermissionData[] newArray(int size) {
			return new IAccessPermissionData[size];
		}
	};

	// Warning: Doesn't write/read mListener, you must set it again after the object has been created
	
	private PermissionLevel mAccessLevel = PermissionLevel.DEVICE_ALLOWED;
	private IAccessPermissionDataListener mListener = null;

	public AccessPermissionData() {
		this(PermissionLevel.DEVICE_ALLOWED);
	}

	public AccessPermissionData(IAccessPermissionDataListener listener) {
		this(PermissionLevel.DEVICE_ALLOWED, listener);
	}

	public AccessPermissionData(PermissionLevel level) {
		mAccessLevel = level;
	}

	public AccessPermissionData(PermissionLevel level, IAccessPermissionDataListener listener) {
		mAccessLevel = level;
		mListener = listener;
	}

	/**
	 * The string must be a PermissionLevel constant name, as writeToParcel writes it; any other
	 * string makes valueOf throw IllegalArgumentException.
	 */
	private AccessPermissionData(Parcel in) {
		mAccessLevel = Enum.valueOf(PermissionLevel.class, in.readString());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAccessLevel.name());
	}

	/**
	 * Fires on every call, even when the level does not change: setting DEVICE_ALLOWED over
	 * DEVICE_ALLOWED still reports (DEVICE_ALLOWED, DEVICE_ALLOWED).
	 */
	@Override
	public void setPermissionLevel(PermissionLevel level) {
		PermissionLevel previousLevel = mAccessLevel;
		mAccessLevel = level;
		fireOnAccessPermissionDataChanged(previousLevel, mAccessLevel);
	}

	@Override
	public PermissionLevel getPermissionLevel() {
		return mAccessLevel;
	}

	@Override
	public String toString() {
		return "" + mAccessLevel.name();
	}

	/**
	 * Only the two allowed levels return true; the default branch makes any constant added later
	 * count as denied until it is listed here.
	 */
	@Override
	public boolean isAccessAllowed() {
		switch (mAccessLevel) {
		case DEVICE_ALLOWED:
		case DEVICE_ALLOWED_ONLY_THIS_TIME:
			return true;
		case DEVICE_FORBIDDEN:
		case DEVICE_UNKNOWN:
		default:
			return false;
		}
	}

	@Override
	public void setAccessPermissionDataListener(IAccessPermissionDataListener listener) {
		mListener = listener;
	}

	@Override
	public void removeAccessPermissionDataListener() {
		mListener = null;
	}

	/**
	 * With no listener set, the change goes unreported.
	 */
	private void fireOnAccessPermissionDataChanged(PermissionLevel previousLevel, PermissionLevel newLevel) {
		if (mListener != null)
			mListener.onAccessPermissionLevelChanged(previousLevel, newLevel);
	}

}
