/*
 * Stand-in for Google's Mobile Ads banner view (com.google.android.gms.ads.AdView).
 * Why: ads come from Google's ad service, and the served Play Services builds sit on androidx. The
 * banner stays empty: loadAd serves nothing and reports "no fill" to the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /** The error code handed to onAdFailedToLoad: no ad to show. */
    private static final int ERROR_NO_FILL = 3;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is served: the listener, if any, is told on the main thread that the load failed. */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "no ad for unit " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }

    /** Nothing is loading or showing, so there is nothing to pause. */
    public void pause() {
    }

    public void resume() {
    }
}
