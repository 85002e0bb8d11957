/*
 * A RelativeLayout that shows an ad for a tag, read from its XML attribute or set through
 * setAdTag. loadAd inflates the advertising layout into this view on the first call only, then
 * asks the campaign store to show the ad for the tag on every call.
 */
package com.torravio.f24.euro.ui.Advertising;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.net.AppContext;

public class AdvertisingView extends RelativeLayout {


    String adTag;
    boolean inflated = false;

    public AdvertisingView(Context context) {
        super(context);
    }

    public AdvertisingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the tag; views built with the other two keep a null tag
        // until setAdTag is called.
        TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.Advertising, 0, 0);

        try {
            adTag = a.getString(0);
        } finally {
            // Recycling in finally returns the TypedArray even when getString throws.
            a.recycle();
        }
    }

    public AdvertisingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadAd() {
        // The flag stops the layout from being added a second time when loadAd is called again.
        if (!inflated) {
            inflated = true;
            inflate( this.getContext(), R.layout.advertising, this);
        }
        AppContext.getInstance().getCampaignStore().showAd(adTag, this);
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }
}
