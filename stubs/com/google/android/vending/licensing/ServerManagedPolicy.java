/*
 * Stand-in for the Google Play licensing library's server-managed policy; the stand-in checker
 * decides alone, so it holds nothing.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
