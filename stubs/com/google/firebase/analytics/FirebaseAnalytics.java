/*
 * Stand-in for Firebase Analytics, which no open registry serves: it only keeps the collection
 * consent that the agreement screen applies; nothing is collected or sent.
 */
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Not persisted, unlike Firebase's, which persists it.
        mCollectionEnabled = enabled;
    }
}
