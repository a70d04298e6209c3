/*
 * SharedPreferences key names, each value equal to its constant name. In the shown code,
 * MediaServerCoreManager reads PREFERENCE_LAST_VERSION on startup and writes it together with
 * PREFERENCE_DISCLAIMER_ACCEPTED when a newer version code is installed.
 */
package es.ralsafen.core.common;

public interface Preferences {

    /**
     * Saved values are found by these exact strings, so changing a value leaves data stored under
     * the old key unreachable.
     */
    public static final String PREFERENCE_UPNP_UDN = "PREFERENCE_UPNP_UDN";
    /**
     * Holds the last version code seen. A lower stored value than the installed versionCode makes
     * the manager store the new code.
     */
    public static final String PREFERENCE_LAST_VERSION = "PREFERENCE_LAST_VERSION";

    /**
     * Set to false whenever a newer version code is found on startup.
     */
    public static final String PREFERENCE_DISCLAIMER_ACCEPTED = "PREFERENCE_DISCLAIMER_ACCEPTED";
    public static final String PREFERENCE_PRIVACY_POLICY_ADVERTISEMENT = "PREFERENCE_PRIVACY_POLICY_ADVERTISEMENT";
    public static final String PREFERENCE_ADVERTISEMENT_PRIVACY_CONSENT = "PREFERENCE_ADVERTISEMENT_PRIVACY_CONSENT";
    public static final String PREFERENCE_PRIVACY_POLICY_FIREBASE = "PREFERENCE_PRIVACY_POLICY_FIREBASE";
    public static final String PREFERENCE_FIREBASE_PRIVACY_CONSENT = "PREFERENCE_FIREBASE_PRIVACY_CONSENT";
    public static final String PREFERENCE_SHOW_NEED_TO_REFRESH_CLIENTS_CHECKBOX = "PREFERENCE_SHOW_NEED_TO_REFRESH_CLIENTS_CHECKBOX";
    public static final String PREFERENCE_SHOW_DISCLAIMER_CHECKBOX = "PREFERENCE_SHOW_DISCLAIMER_CHECKBOX";

    public static final String PREFERENCE_LICENSE = "PREFERENCE_LICENSE";

    public static final String PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT  = "PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT";
    public static final String PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT              = "PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT";
    public static final String PREFERENCE_ADVERTISEMENT                             = "PREFERENCE_ADVERTISEMENT";
    public static final String PREFERENCE_SERVER_NAME                               = "PREFERENCE_SERVER_NAME";



    /**
     * The sharing keys come in three groups of video, photo and music: one without a prefix, one
     * with an EXTERNAL prefix and one with an INTERNAL prefix.
     */
    public static final String PREFERENCE_SHARE_VIDEOS          = "PREFERENCE_SHARE_VIDEOS";
    public static final String PREFERENCE_SHARE_PHOTOS          = "PREFERENCE_SHARE_PHOTOS";
    public static final String PREFERENCE_SHARE_MUSIC           = "PREFERENCE_SHARE_MUSIC";

    public static final String PREFERENCE_SHARE_EXTERNAL_VIDEOS = "PREFERENCE_SHARE_EXTERNAL_VIDEOS";
    public static final String PREFERENCE_SHARE_EXTERNAL_PHOTOS = "PREFERENCE_SHARE_EXTERNAL_PHOTOS";
    public static final String PREFERENCE_SHARE_EXTERNAL_MUSIC  = "PREFERENCE_SHARE_EXTERNAL_MUSIC";

    public static final String PREFERENCE_SHARE_INTERNAL_VIDEOS = "PREFERENCE_SHARE_INTERNAL_VIDEOS";
    public static final String PREFERENCE_SHARE_INTERNAL_PHOTOS = "PREFERENCE_SHARE_INTERNAL_PHOTOS";
    public static final String PREFERENCE_SHARE_INTERNAL_MUSIC  = "PREFERENCE_SHARE_INTERNAL_MUSIC";

    public static final String PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT          = "PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT";







}
