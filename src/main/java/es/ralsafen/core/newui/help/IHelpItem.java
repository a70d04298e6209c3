/*
 * A read-only view of a help entry: three resource IDs plus a topic. It is Parcelable so entries
 * can be passed in bundles and intents.
 */
package es.ralsafen.core.newui.help;

import android.os.Parcelable;

public interface IHelpItem extends Parcelable {
    int getResourceImage();
    int getResourceTitle();
    int getResourceMessage();

    HelpTopics getId();

    /**
     * HelpItem parcels these by ordinal, so inserting or reordering constants changes which topic
     * a parcelled value maps to.
     */
    public enum HelpTopics {
        TIPS,
        FILE_MANAGER_SCREENS,
        VIDEO_HELP,

        LEGAL_AGREEMENT,
        SETTINGS_SCREENS,
        SETTINGS_MAIN,
        SETTINGS_GENERAL,
        SETTINGS_DEVICE,
        SETTINGS_FIREWALL,
        SETTINGS_CONTENT_PROVIDER,
        SETTINGS_CONTENT_SHARED,

        FILES_MUSIC,
        FILES_PHOTOS,
        FILES_VIDEOS,
        FILES_SUBTITLES,
        FILES,

        FIREWALL_SCREENS,
        FIREWALL_GENERAL,
        FIREWALL_REMOTE_DEVICE_SETTINGS
    }
}
