/*
 * Stand-in for Google's Mobile Ads banner size (com.google.android.gms.ads.AdSize).
 * Why: ads come from Google's ad service, and the served Play Services builds sit on androidx. Only
 * the size the app uses.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** Width of the screen, height chosen for the screen. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
