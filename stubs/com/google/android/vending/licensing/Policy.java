/*
 * Stand-in for the Google Play licensing library's policy: the reasons a check gives.
 */
package com.google.android.vending.licensing;

/**
 * Declares no methods, unlike the library's Policy.
 */
public interface Policy {

    int LICENSED = 256;
    int NOT_LICENSED = 561;
    int RETRY = 291;
}
