/*
 * Stand-in for Google's Mobile Ads entry point (com.google.android.gms.ads.MobileAds).
 * Why: ads come from Google's ad service, and the served Play Services builds sit on androidx.
 * Initialising connects to nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        Log.i("MobileAds", "initialize " + applicationId);
    }
}
