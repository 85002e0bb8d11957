/*
 * Stand-in for Google's Mobile Ads request (com.google.android.gms.ads.AdRequest).
 * Why: ads come from Google's ad service, and the served Play Services builds sit on androidx. An
 * empty request, built as the app builds it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
