/*
 * Stand-in for the Google Play licensing library's obfuscator of cached answers; the stand-in
 * policy caches nothing, so it holds nothing.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

    /**
     * Arguments are ignored; the library derives its AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
