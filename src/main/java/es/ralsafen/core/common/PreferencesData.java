/*
 * Keeps the app's settings in memory as one object that Android can copy between components
 * through a Parcel: share flags for photos, music and videos with their internal and external
 * variants, disclaimer, license and advertising flags, a UPnP UDN, the last app version, a default
 * access permission level and a server name. getInstance lazily builds one shared instance bound
 * to a Context, while CREATOR builds separate copies from a Parcel. writeToParcel and the Parcel
 * constructor must visit the fields in the same fixed order, because the parcel carries no field
 * names.
 */
package es.ralsafen.core.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import es.ralsafen.core.R;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData;

public class PreferencesData implements Parcelable {

	/**
	 * Key strings for individual settings; the quoted value, not the constant name, is what a
	 * lookup by key matches.
	 */
	public static String PREFERENCE_SHARE_PHOTOS = "SHARE_PHOTOS";
	public static String PREFERENCE_SHARE_MUSIC = "SHARE_MUSIC";
	public static String PREFERENCE_SHARE_VIDEOS = "SHARE_VIDEOS";
	public static String PREFERENCE_SHARE_INTERNAL_PHOTOS = "SHARE_INTERNAL_PHOTOS";
	public static String PREFERENCE_SHARE_EXTERNAL_PHOTOS = "SHARE_EXTERNAL_PHOTOS";
	public static String PREFERENCE_SHARE_INTERNAL_MUSIC = "SHARE_INTERNAL_MUSIC";
	public static String PREFERENCE_SHARE_EXTERNAL_MUSIC = "SHARE_EXTERNAL_MUSIC";
	public static String PREFERENCE_SHARE_INTERNAL_VIDEOS = "SHARE_INTERNAL_VIDEOS";
	public static String PREFERENCE_SHARE_EXTERNAL_VIDEOS = "SHARE_EXTERNAL_VIDEOS";
	public static String PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT = "SHARE_NEW_CONTENT_BY_DEFAULT";
	public static String PREFERENCE_SERVER_NAME = "Server_name";
	public static String PREFERENCE_LICENSE = "LICENSE";
	public static String PREFERENCE_UPNP_UDN = "upnp_udn";
	public static String PREFERENCE_DISCLAIMER_ACCEPTED = "Disclamier_readed";
	public static String PREFERENCE_SHOW_DISCLAIMER_CHECKBOX = "SHOW_DISCLAIMER_CHECKBOX";
	public static String PREFERENCE_SHOW_NEED_TO_REFRESH_CLIENTS_CHECKBOX = "SHOW_NEED_TO_REFRESH_CLIENTS_CHECKBOX";

	public static String PREFERENCE_ADVERTISEMENT = "Advertisment";

	public static String PREFERENCE_ADVERTISEMENT_PRIVACY_CONSENT_BY_DEFAULT = "PERSONALIZED";

	public static String PREFERENCE_LAST_VERSION = "Last_version_app";

	public static String PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT =
					"access_permission_by_default";

	public static String PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT =
					"move_pending_devices_to_known_by_default";

	/**
	 * Required by the Parcelable contract: the framework calls createFromParcel to rebuild an
	 * instance through the private Parcel constructor, and newArray to get an array of the given
	 * size whose slots start null.
	 */
	public static final Parcelable.Creator<PreferencesData> CREATOR
					= new Parcelable.Creator<PreferencesData>() {
		public PreferencesData createFromParcel(Parcel in) {
			return new PreferencesData(in);
		}

		public PreferencesData[] newArray(int size) {
			return new PreferencesData[size];
		}
	};
	/**
	 * These initialisers are the defaults that the Parcel constructor keeps for any value it fails
	 * to read; the Context constructor assigns the same values again.
	 */
	private boolean mSharePhotos  = false;
	private boolean mShareMusic   = false;
	private boolean mShareVideos  = false;
	private boolean mDisclaimerAccepted  = false;
	private boolean mDisclaimerShowDisclaimerCheckbox  = false;
	private boolean mDisclaimerShowNeedToRestartClientsCheckbox  = false;
	private boolean mShareInternalPhotos  = true;
	private boolean mShareExternalPhotos  = true;
	private boolean mShareInternalMusic  = true;
	private boolean mShareExternalMusic  = true;
	private boolean mShareInternalVideos  = true;
	private boolean mShareExternalVideos  = true;
	private boolean mShareNewContentByDefault = true;
	private boolean mLicense  = false;
	private boolean mAdvertismentEnabled = true;
	private String mUpnp_Udn = "";
	/**
	 * Stays -1 until setLastVersion is called or a parcel supplies a value.
	 */
	private int mLastVersion = -1;
	/**
	 * Plain int; neither the setter nor the parcel code checks its value.
	 */
	private int mDefaultPermissionLevel = IAccessPermissionData.DEVICE_ALLOWED_ONLY_THIS_TIME;

	private boolean mIsMovePendingDevicesToKnownByDefault = false;

	private String mServerName = "";

	/**
	 * Set only by the Context constructor; isShareNewContentByDefault needs it to reach shared
	 * preferences and resources.
	 */
	private Context mContext = null;
	/**
	 * Shared instance, created on the first getInstance call and never replaced afterwards.
	 */
	private static PreferencesData mInstance;

	/**
	 * Returns the one shared instance, building it on the first call. Only the first Context
	 * passed is kept: getInstance(a) then getInstance(b) both return the object holding a. A copy
	 * rebuilt from a Parcel is a separate object and is not stored here.
	 */
	public static PreferencesData getInstance(final Context c) {

		if (null == mInstance)
			mInstance = new PreferencesData(c);

		return mInstance;
	}

	/**
	 * Resets every field to the same defaults as the field initialisers: the three top-level share
	 * flags off, every internal and external share flag on, permission level allowed only this time, last version -1
	 * meaning none recorded.
	 */
	protected PreferencesData(Context context) {

		mContext  = context;

		mSharePhotos  = false;
		mShareMusic   = false;
		mShareVideos  = false;
		mDisclaimerAccepted  = false;
		mDisclaimerShowDisclaimerCheckbox  = false;
		mDisclaimerShowNeedToRestartClientsCheckbox  = false;

		mShareInternalPhotos  = true;
		mShareExternalPhotos  = true;
		mShareInternalMusic  = true;
		mShareExternalMusic  = true;
		mShareInternalVideos  = true;
		mShareExternalVideos  = true;
		mShareNewContentByDefault = true;

		mLicense  = false;
		mAdvertismentEnabled = true;
		mUpnp_Udn="";
		mLastVersion = -1;
		mDefaultPermissionLevel = IAccessPermissionData.DEVICE_ALLOWED_ONLY_THIS_TIME;
		mIsMovePendingDevicesToKnownByDefault = false;
	}

	/**
	 * Rebuilds the fields in the exact order writeToParcel wrote them: fourteen flags as ints,
	 * then the UDN string, last version, permission level, the move-pending flag, the server name,
	 * and the need-to-restart-clients flag last. Reordering either side shifts every later value
	 * into the wrong field. mContext is not set here.
	 */
	private PreferencesData(Parcel in) {
		// Any exception during reading is dropped; fields read before it keep their parcel values
		// and the rest keep their initialiser defaults.
		try {

			// Any positive int counts as true, so the 1 and 0 that writeToParcel writes map back
			// to true and false; a negative value would read as false.
			if (in.readInt() > 0) {
				mSharePhotos = true;
			} else {
				mSharePhotos = false;
			}

			if (in.readInt() > 0) {
				mShareMusic = true;
			} else {
				mShareMusic = false;
			}

			if (in.readInt() > 0) {
				mShareVideos = true;
			} else {
				mShareVideos = false;
			}

			if (in.readInt() > 0) {
				mDisclaimerAccepted = true;
			} else {
				mDisclaimerAccepted = false;
			}

			if (in.readInt() > 0) {
				mDisclaimerShowDisclaimerCheckbox = true;
			} else {
				mDisclaimerShowDisclaimerCheckbox = false;
			}

			if (in.readInt() > 0) {
				mShareInternalPhotos = true;
			} else {
				mShareInternalPhotos = false;
			}

			if (in.readInt() > 0) {
				mShareExternalPhotos = true;
			} else {
				mShareExternalPhotos = false;
			}

			if (in.readInt() > 0) {
				mShareInternalMusic = true;
			} else {
				mShareInternalMusic = false;
			}

			if (in.readInt() > 0) {
				mShareExternalMusic = true;
			} else {
				mShareExternalMusic = false;
			}

			if (in.readInt() > 0) {
				mShareInternalVideos = true;
			} else {
				mShareInternalVideos = false;
			}

			if (in.readInt() > 0) {
				mShareExternalVideos = true;
			} else {
				mShareExternalVideos = false;
			}

			if (in.readInt() > 0) {
				mShareNewContentByDefault = true;
			} else {
				mShareNewContentByDefault = false;
			}

			if (in.readInt() > 0) {
				mLicense = true;
			} else {
				mLicense = false;
			}

			if (in.readInt() > 0) {
				mAdvertismentEnabled = true;
			} else {
				mAdvertismentEnabled = false;
			}

			// A null UDN written with writeString comes back as null, not as the empty default.
			mUpnp_Udn = in.readString();
			mLastVersion = in.readInt();
			mDefaultPermissionLevel = in.readInt();

			// This flag sits between the permission level and the server name in the stream,
			// matching writeToParcel.
			if (in.readInt() > 0) {
				mIsMovePendingDevicesToKnownByDefault = true;
			} else {
				mIsMovePendingDevicesToKnownByDefault = false;
			}

			mServerName = in.readString();

			// Read last even though the field is declared among the disclaimer flags, because
			// writeToParcel writes it last.
			if (in.readInt() > 0) {
				mDisclaimerShowNeedToRestartClientsCheckbox = true;
			} else {
				mDisclaimerShowNeedToRestartClientsCheckbox = false;
			}
		} catch (Exception e) {

		}
	}

	public String getServerName() {
		return mServerName;
	}

	public void setServerName(String mServerName) {
		this.mServerName = mServerName;
	}

	public boolean isAdvertismentEnabled() {
		return mAdvertismentEnabled;
	}

	public void setAdvertismentEnabled(boolean mAdvertismentEnabled) {
		this.mAdvertismentEnabled = mAdvertismentEnabled;
	}

	public boolean isDisclaimerShowDisclaimerCheckbox() {
		return mDisclaimerShowDisclaimerCheckbox;
	}

	public void setDisclaimerShowDisclaimerCheckbox(boolean mDisclaimerShowDisclaimerCheckbox) {
		this.mDisclaimerShowDisclaimerCheckbox = mDisclaimerShowDisclaimerCheckbox;
	}

	public boolean isDisclaimerShowNeedToRestartClientsCheckbox() {
		return mDisclaimerShowNeedToRestartClientsCheckbox;
	}

	public void setDisclaimerShowNeedToRestartClientsCheckbox(
			boolean mDisclaimerShowNeedToRestartClientsCheckbox) {
		this.mDisclaimerShowNeedToRestartClientsCheckbox =
				mDisclaimerShowNeedToRestartClientsCheckbox;
	}

	public boolean isSharePhotos() {
		return mSharePhotos;
	}

	public void setSharePhotos(boolean mSharePhotos) {
		this.mSharePhotos = mSharePhotos;
	}

	public boolean isShareMusic() {
		return mShareMusic;
	}

	public void setShareMusic(boolean mShareMusic) {
		this.mShareMusic = mShareMusic;
	}

	public boolean isShareVideos() {
		return mShareVideos;
	}

	public void setShareVideos(boolean mShareVideos) {
		this.mShareVideos = mShareVideos;
	}

	public boolean isDisclaimerAccepted() {
		return mDisclaimerAccepted;
	}

	public void setDisclaimerAccepted(boolean mDisclaimerAccepted) {
		this.mDisclaimerAccepted = mDisclaimerAccepted;
	}

	public boolean isShareInternalPhotos() {
		return mShareInternalPhotos;
	}

	public void setShareInternalPhotos(boolean shareInternalPhotos) {
		this.mShareInternalPhotos = shareInternalPhotos;
	}

	public boolean isShareExternalPhotos() {
		return mShareExternalPhotos;
	}

	public void setShareExternalPhotos(boolean shareExternalPhotos) {
		this.mShareExternalPhotos = shareExternalPhotos;
	}

	public boolean isShareInternalMusic() {
		return mShareInternalMusic;
	}

	public void setShareInternalMusic(boolean shareInternalMusic) {
		this.mShareInternalMusic = shareInternalMusic;
	}

	public boolean isShareExternalMusic() {
		return mShareExternalMusic;
	}

	public void setShareExternalMusic(boolean shareExternalMusic) {
		this.mShareExternalMusic = shareExternalMusic;
	}

	public boolean isShareInternalVideos() {
		return mShareInternalVideos;
	}

	public void setShareInternalVideos(boolean shareInternalVideos) {
		this.mShareInternalVideos = shareInternalVideos;
	}

	public boolean isShareExternalVideos() {
		return mShareExternalVideos;
	}

	public void setShareExternalVideos(boolean shareExternalVideos) {
		this.mShareExternalVideos = shareExternalVideos;
	}

	public boolean isShareNewContentByDefault() {
		// Returns the value stored under the key from Preferences in the default shared
		// preferences, falling back to the boolean resource
		// preference_default_share_new_content_by_default when the key is absent; the
		// mShareNewContentByDefault field is not consulted. Requires mContext, which only the
		// Context constructor sets.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(Preferences.PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT, mContext.getResources().getBoolean(R.bool.preference_default_share_new_content_by_default));
	}

	public void setShareNewContentByDefault(boolean shareNewContentByDefault) {
		// Sets only the field, which writeToParcel sends on.
		this.mShareNewContentByDefault = shareNewContentByDefault;
	}

	public boolean isLicense() {
		return mLicense;
	}

	public void setLicense(boolean mLicense) {
		this.mLicense = mLicense;
	}

	public String getUpnp_Udn() {
		return mUpnp_Udn;
	}

	public void setUpnp_Udn(String mUpnp_Udn) {
		this.mUpnp_Udn = mUpnp_Udn;
	}

	public int getLastVersion() {
		return mLastVersion;
	}

	public void setLastVersion(int mLastVersion) {
		this.mLastVersion = mLastVersion;
	}

	/**
	 * Pairs with setDefaultPermissionLevel despite the differing names; both use
	 * mDefaultPermissionLevel.
	 */
	public int getDefaultAccessPermissionLevel() {
		return mDefaultPermissionLevel;
	}

	public void setDefaultPermissionLevel(final int pLevel) {
		this.mDefaultPermissionLevel = pLevel;
	}

	public boolean isMovePendingDevicesToKnownByDefault() {
		return mIsMovePendingDevicesToKnownByDefault;
	}

	public void setIsMovePendingDevicesToKnownByDefault(final boolean pActionToApply) {
		this.mIsMovePendingDevicesToKnownByDefault = pActionToApply;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		try {
			if (mSharePhotos) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mShareMusic) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mShareVideos) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mDisclaimerAccepted) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mDisclaimerShowDisclaimerCheckbox) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mShareInternalPhotos) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mShareExternalPhotos) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mShareInternalMusic) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mShareExternalMusic) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mShareInternalVideos) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mShareExternalVideos) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mShareNewContentByDefault) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mLicense) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			if (mAdvertismentEnabled) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			// Strings and ints go in without conversion; a null UDN is written as a null string.
			dest.writeString(mUpnp_Udn);
			dest.writeInt(mLastVersion);
			dest.writeInt(mDefaultPermissionLevel);

			if (mIsMovePendingDevicesToKnownByDefault) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}

			dest.writeString(mServerName);

			// Written last to match the final read in the Parcel constructor.
			if (mDisclaimerShowNeedToRestartClientsCheckbox) {
				dest.writeInt(1);
			} else {
				dest.writeInt(0);
			}
		} catch (Exception e) {

		}
	}
}
