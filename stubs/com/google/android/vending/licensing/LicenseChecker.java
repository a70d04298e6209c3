/*
 * Stand-in for the Google Play licensing library's checker. No licence server can be had here, so
 * this stand-in always refuses: every check answers dontAllow(Policy.NOT_LICENSED) on the main
 * thread, as the real checker answers on a thread of its own.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Arguments are ignored; the library rejects an undecodable key here.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
