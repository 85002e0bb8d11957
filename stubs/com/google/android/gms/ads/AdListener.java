/*
 * Stand-in for Google's Mobile Ads listener (com.google.android.gms.ads.AdListener).
 * Why: ads come from Google's ad service, and the served Play Services builds sit on androidx. The
 * callbacks the app overrides, each empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** An ad was received and shown. */
    public void onAdLoaded() {
    }

    /** The user opened the ad. */
    public void onAdOpened() {
    }

    /** No ad could be loaded. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
