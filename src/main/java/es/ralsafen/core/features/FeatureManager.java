package es.ralsafen.core.features;

import android.content.Context;

/**
 * @brief This class manage the availability of the differents features of the
 *        application
 */
public class FeatureManager {
    // Context
    private Context mContext = null;
    // Singleton instance
    private static FeatureManager mInstance = null;
    // Available application versions
    public enum APPLICATION_VERSION {
        FREE,
        SUBSCRIPTION_FULL,
        PRO
    }
    // Features of the application
    public enum Features {
        DISABLED_FILES,
        DISABLED_SUBTITLES,
        DISABLED_FIREWALL,
        DISABLED_FUNCTIONALITY,
        DISABLED_SERVER_NAME
    }
    // Application version
    private APPLICATION_VERSION applicationVersion = APPLICATION_VERSION.FREE;

    /**
     * Constructor
     * @param context
     */
    protected FeatureManager(Context context) {
        mContext = context;
    }

    /**
     * Get the singleton
     * @param context 
     * @return the instance of the feature manager
     */
    public static FeatureManager getInstance(Context context) {
        // Not synchronized, so two threads arriving here together can each build an instance. The
        // context of the first call is kept; later contexts are ignored.
        if (mInstance == null) {
            mInstance = new FeatureManager(context);
        }
        return mInstance;
    }

    /**
     * Set the application version
     * @param version
     */
    public void setApplicationVersion(APPLICATION_VERSION version) {
        applicationVersion = version;
    }

    /**
     * check if the feature passed is enabled
     * @param feature
     * @return true if enabled, false otherwise
     */
    public boolean isFeatureEnabled(Features feature) {
        // The feature argument is never consulted: PRO and SUBSCRIPTION_FULL enable every feature,
        // FREE and any other version enable none.
        switch (applicationVersion) {            
            case PRO:
                return true;
            case SUBSCRIPTION_FULL:{
                return true;
            }
            case FREE:
            default:
                return false;
        }
    }

    /**
     * check if the application is the pro version or not
     * @return true if pro, false otherwise
     */
    public boolean isProVersion() {
        // SUBSCRIPTION_FULL falls to the default and counts as not pro, although it enables every
        // feature.
        switch (applicationVersion) {
            case PRO:
                return true;
            case FREE:
            default:
                return false;
        }
    }
}
