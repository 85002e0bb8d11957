/*
 * Manages the campaign's ad assets and shows each one as an image banner, a WebView page or a
 * Mobile Ads AdView in a screen's ad container. setCampaign installs a new campaign. It also
 * releases or invalidates what the old campaign built and schedules handler message 3000 after the
 * refresh rate. showAd reads the asset's type and routes to loadAssetIntoView, getWebView or
 * getAdView, which cache WebView clients and AdView slots across calls. Loads and clicks end in
 * trackResources or trackActions, which fire the campaign's tracking URLs. Most methods hold lock
 * while they read campaign or the two caches.
 */
package com.torravio.f24.euro.data;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torravio.f24.euro.TorravioLibs.app.AppBootstrap;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.ui.UiHelper;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.AdvertsingData;
import com.torravio.f24.euro.data.model.Campaign;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.net.RestManager;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.helpers.AppHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdvertisingManager implements AppBootstrap.Callback, UiHelper.LoadListener {


    /**
     * AdView slots keyed by ad unit id, the first element of the campaign's asset key; created
     * lazily by getAdView.
     */
    HashMap<String, AdSlot> adViews;
    /**
     * WebView clients keyed by asset data (the HTML string or the URL), so a campaign that keeps
     * an asset's data unchanged reuses the already loaded page.
     */
    HashMap<String, AdWebViewClient> webViews;
    public Campaign  campaign;
    /**
     * Guards campaign, adViews and webViews across setCampaign, the view builders and the tracking
     * calls.
     */
    Object lock = new Object();
    /**
     * Time of the last setCampaign call, in milliseconds; onInitialized measures the remaining refresh
     * delay from it.
     */
    Long lastRefreshTime;

    /**
     * Client for each ad WebView; it reports the first finished page as a loaded ad and reroutes
     * links whose scheme the campaign remaps.
     */
    class AdWebViewClient extends WebViewClient
    {

        /**
         * Cleared by resetWebViewStates when a new campaign arrives, so an old page finishing late
         * does not fire tracking; getWebView sets it again on reuse.
         */
        boolean notifyOnLoad;
        String assetData;
        WebView webView;
        /**
         * Makes onPageFinished report at most once per client, even when the page loads frames or
         * navigates again.
         */
        boolean pageLoaded = false;
        /**
         * Asset this client shows; handleUrl and getWebView look the campaign and old clients up
         * by it.
         */
        String assetName;

        public AdWebViewClient(String assetData, boolean notifyOnLoad, WebView webView)
        {
            this.assetData = assetData;
            this.notifyOnLoad = notifyOnLoad;
            this.webView = webView;
        }

        public void setAssetName(String assetName)
        {
            this.assetName = assetName;
        }

        public void setNotifyOnLoad(boolean notifyOnLoad) {
            this.notifyOnLoad = notifyOnLoad;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            AppHelper.logDebug("WEBVIEW "+url);
        }
        public void onPageFinished(WebView view, String url)
        {
            // Only the first finish counts; when notifyOnLoad is false the first finish is
            // consumed silently, and getWebView reports it later on reuse.
            if(!pageLoaded)
            {
                pageLoaded = true;
                if(notifyOnLoad) {
                    onAdLoaded(assetData);
                }
            }
            AppHelper.logDebug("WEBVIEW: scree" +new Integer(F24.getInstance().getScreenWidth()).toString()+
                    " width "+new Integer(view.getWidth()).toString()+" height: "+new Integer(view.getHeight()).toString());
        }
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            if(notifyOnLoad) {

            }
        }

        // Redirects URLs whose scheme the campaign maps to another target
        public boolean handleUrl(WebView view, String url)
        {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String newScheme = campaign.getUrlFromSchema(assetName, scheme);
            // A null mapping means the scheme is not redirected and the WebView loads the URL
            // itself.
            if(newScheme != null) {
                url = newScheme + url.substring(scheme.length());
                // Assets not marked internal go through AppHelper.openUrl; internal ones go
                // through AppHelper.openInBrowser, the same split onAdClicked uses.
                if (!campaign.isInternalUrl(assetName))
                {
                    AppHelper.openUrl(url);
                }
                else
                {
                    AppHelper.openInBrowser(url);
                }
                trackActions(assetName);
                // True tells the WebView the URL was handled, so it does not navigate away from
                // the ad.
                return true;
            }

            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }
        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API levels above KITKAT_WATCH the request's URL is routed like the String
            // overload; below that every request is blocked.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                return handleUrl(view, request.getUrl().toString());
            }
            return true;
        }

    }

    /**
     * Registers with AppBootstrap so onInitialized and onReset are called; lastRefreshTime starts
     * at 0 for the delay math in onInitialized.
     */
    public AdvertisingManager()
    {
        AppBootstrap.getInstance().addCallback(this);
        lastRefreshTime =  Long.valueOf(0);
    }

    public void setCampaign(Campaign campaign)
    {
        synchronized (lock) {
            // Stamped before the null check, so even a null campaign restarts the refresh
            // countdown used by onInitialized.
            lastRefreshTime = System.currentTimeMillis();
            if (campaign != null) {
                String oldKey = null;
                boolean hadCampaign = false;
                // Cleanup of the previous campaign's assets has to run before the field is
                // replaced, since releaseBanners reads this.campaign.
                if(this.campaign != null)
                {

                    releaseBanners();
                    resetWebViewStates();
                    invalidateAds(campaign);
                    // The publisher id is read before and after swapping the campaign so the two
                    // values can be compared below.
                    oldKey = AppContext.getInstance().getRequestDispatcher().getPublisherId("main");
                    hadCampaign = true;
                }

                this.campaign = campaign;
                String newKey = AppContext.getInstance().getRequestDispatcher().getPublisherId("main");
                // the main campaign key changed: drop cached requests
                if((oldKey != null)?((newKey != null)?!newKey.equals(oldKey):true):(newKey != null))
                {
                    // Treats null and non-null as different: old null with new non-null counts as
                    // a change, both null does not. The odds cache is cleared only when a campaign
                    // was replaced, not on the first one.
                    if(hadCampaign)
                    {
                        AppContext.getInstance().getRequestDispatcher().clearOdds();
                        ((F24) F24.getInstance()).scheduleSleepCheck(true);
                    }
                }

                // Tells listeners that advertising data changed so ad rows can be rebuilt through
                // showAd.
                AppContext.getInstance().getApiClient().dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, ItemRegistry.createMessageForType(26, DATA_TYPES.AD_TYPE));
            }
        }
        // Delay in seconds before the next campaign refresh: 60 by default, the campaign's own
        // rate when there is one.
        int refresh_rate = 60;
        // Outside production the campaign object itself is changed to 10 seconds, which
        // onInitialized also reads later.
        if(!AppConstants.production && this.campaign != null)
        {
            this.campaign.refresh_rate = 10;
        }
        if(this.campaign != null)
        {
            refresh_rate = this.campaign.refresh_rate;
        }


        // Schedules message 3000 on the main handler after refresh_rate seconds, e.g. 30 becomes
        // 30000 ms; onReset removes it again.
        F24.sendMessage(TorravioApp.mainHandler, 3000, Integer.valueOf(0), 0, 0, refresh_rate * 1000);
    }

    /**
     * Asks the server for a campaign, using the device's advertising id.
     */
    public void sendAdId()
    {
        RestManager.getInstance().requestCampaign(AppContext.getInstance().getApplicationInfo().getAdId());
    }

    public HashMap<String, Object> getExtraInfo(String sectionId)
    {
        synchronized (lock)
        {
            return (campaign == null)?null:campaign.getExtraInfo(sectionId);
        }
    }

    /**
     * Cancels pending image loads of the old campaign's banners; it reads this.campaign, so it
     * must not be called with no campaign.
     */
    void releaseBanners()
    {
        if(campaign.assets != null && campaign.assets.list != null)
        {
            for (AdvertsingData v:campaign.assets.list)
            {
                if(v.getType() == AdvertsingData.TYPE_BANNER)
                {
                    UiHelper imageLoader = AppContext.getInstance().getUiHelper();
                    imageLoader.cancelLoad(v.getResource());
                }

            }
        }
    }

    /**
     * The banner's asset data is its image URL; nothing is loaded without a campaign or asset
     * data.
     */
    public void loadAssetIntoView(ImageView imageView, String assetName)
    {
        synchronized (lock)
        {
            if(campaign != null)
            {
                String url = campaign.getAssetData(assetName);
                if(url != null)
                {
                    UiHelper imageLoader = AppContext.getInstance().getUiHelper();
                    // This object is set as the shared UiHelper's load listener before each load.
                    imageLoader.setListener(this);
                    imageLoader.loadImage(url, imageView);
                }
            }
        }
    }

    /**
     * Keeps every cached page alive but silences its first-load report until getWebView reuses it.
     */
    void resetWebViewStates()
    {
        if(webViews != null)
        {
            for(String key: webViews.keySet())
            {
                AdWebViewClient client = webViews.get(key);
                client.setNotifyOnLoad(false);
            }
        }
    }

    /**
     * Builds the client, registers it in webViews under the asset data and starts loading, all
     * under lock. Returns null when there is no campaign or no data for the asset.
     */
    WebView prepareWebView(WebView webview, String assetName, int mType)
    {
        synchronized (lock) {
            if(campaign == null)return null;
            String assetData = campaign.getAssetData(assetName);
            if (assetData != null) {
                if (webViews == null) webViews = new HashMap<String, AdWebViewClient>();
                webview.getSettings().setJavaScriptEnabled(true);
                AdWebViewClient client = new AdWebViewClient(assetData, true, webview);
                client.setAssetName(assetName);
                webViews.put(assetData, client);
                webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webview.setWebViewClient(client);
                // TYPE_WEBCONTENT assets carry raw HTML, loaded as a string; any other web type
                // treats the data as a URL.
                if (mType == AdvertsingData.TYPE_WEBCONTENT) {

                    webview.loadData(assetData, "text/html", null);
                } else {

                    webview.loadUrl(assetData);
                }
                webview.setVisibility(View.VISIBLE);
            } else {
                return null;
            }
        }
        return webview;
    }

    /**
     * Reuses the WebView of an existing client for the same asset data, or builds a new one in
     * place of the asset's old one.
     */
    public WebView getWebView(String assetName, int mType)
    {
        synchronized (lock) {
            if (webViews == null) webViews = new HashMap<String, AdWebViewClient>();
            String assetData = campaign.getAssetData(assetName);
            AdWebViewClient client = webViews.get(assetData);
            if (client == null) {
                // The page this asset showed with its old data is dropped and its WebView destroyed.
                for (Iterator<AdWebViewClient> it = webViews.values().iterator(); it.hasNext(); )
                {
                    AdWebViewClient old = it.next();
                    if (assetName.equals(old.assetName))
                    {
                        if (old.webView.getParent() != null) {
                            ((ViewGroup) old.webView.getParent()).removeView(old.webView);
                        }
                        old.webView.destroy();
                        it.remove();
                    }
                }
                return prepareWebView(new WebView(F24.getInstance().getApplicationContext()), assetName, mType);
            } else {
                // A reused page has already finished loading and pageLoaded blocks a second
                // report, so the load is reported here instead.
                if (!client.notifyOnLoad) {
                    client.setNotifyOnLoad(true);
                    onAdLoaded(assetData);
                }
                return client.webView;
            }
        }
    }

    /**
     * Checks each cached AdView slot against the new campaign. A null unit id drops the slot, an
     * unchanged unit id keeps it as is, and any other result clears its AdView. With no campaign
     * every slot is cleared.
     */
    void invalidateAds(Campaign _campaign)
    {
        if(adViews != null)
        {
           for (Iterator<Map.Entry<String, AdSlot>> it = adViews.entrySet().iterator(); it.hasNext(); )
           {
               Map.Entry<String, AdSlot> entry = it.next();
               AdSlot slot = entry.getValue();
               String adKey = entry.getKey();
               if(_campaign != null)
               {
                   String keys[] = _campaign.getAssetKey(adKey);
                   if (keys != null)
                   {
                       String key = keys[0];
                       if (key == null) {
                           it.remove();
                           continue;
                       }
                       if (key.equals(slot.unitId)) {
                           continue;
                       }

                   }
               }
               // A slot with no AdView makes the next getAdView build a new one through
               // createAdView.
               slot.ad = null;
               slot.loaded = true;

           }

        }
    }

    /**
     * Keeps the slots, but sets loaded so the next getAdView calls resume() on each AdView again.
     */
    void destroyAds()
    {
        if(adViews != null)
        {
            for (Iterator<Map.Entry<String, AdSlot>> it = adViews.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<String, AdSlot> entry = it.next();
                AdSlot slot = entry.getValue();
                // Slots emptied by invalidateAds have no AdView to pause.
                if(slot.ad != null) {
                    slot.ad.pause();
                }
                slot.loaded = true;
            }
        }
    }


    /**
     * Returns the first element of the campaign's asset key, the ad unit id; needs a non-null
     * campaign.
     */
    String resolveAssetKey(String assetName)
    {
        String keys[] = campaign.getAssetKey(assetName);
        return (keys == null)?null:keys[0];
    }

    /**
     * Builds a smart-banner AdView for the asset's unit id, starts its request and stores it in
     * adViews under that id, replacing any slot there. Returns null when the asset has no unit id.
     * adViews must already exist, which getAdView ensures.
     */
    public AdSlot createAdView(final String assetName)
    {
        synchronized (lock)
        {
            AdSlot slot = null;
            final String unitId = resolveAssetKey(assetName);
            if(unitId == null)return null;
            MobileAds.initialize(F24.getInstance().getApplicationContext(), unitId);
            AdView ad = new AdView(F24.getInstance().getApplicationContext());
            ad.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            ad.setAdSize(AdSize.SMART_BANNER);
            ad.setAdUnitId(unitId);


            AdRequest adRequest = new AdRequest.Builder().build();

            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Resource tracking is keyed by the unit id here, while web ads use their
                    // asset data as the key.
                    AdvertisingManager.this.onAdLoaded(unitId);

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Opening the ad counts as an action of the asset, like a banner click.
                    AdvertisingManager.this.trackActions(assetName);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });

            // Start loading the ad in the background.
            ad.loadAd(adRequest);

            slot = new AdSlot();
            // A fresh AdView is already loading, so loaded is false to stop getAdView from calling
            // resume() on it.
            slot.loaded = false;
            slot.ad = ad;
            slot.unitId = unitId;

            adViews.put(unitId, slot);
            return slot;
        }
    }

    /**
     * Reuses the slot for the asset's unit id. It calls resume() on it only once after each time loaded
     * was set.
     */
    public AdView getAdView(String assetName)
    {
        synchronized (lock)
        {
            if(adViews == null) adViews = new HashMap<String, AdSlot>();
            AdSlot slot = adViews.get(resolveAssetKey(assetName));
            // Both a missing slot and one emptied by invalidateAds lead to a new AdView.
            if(slot == null || slot.ad == null)
            {
                slot = createAdView(assetName);
            }
            else
            {
                if(slot.loaded)
                {
                    slot.loaded = false;
                    slot.ad.resume();
                }
            }

            return (slot == null)?null:slot.ad;
        }
    }

    /**
     * Fires every resource tracking URL for the key; nothing is sent without a campaign or URLs.
     */
    public void trackResources(String key)
    {
        synchronized (lock) {
            if (campaign != null) {
                String urls[] = campaign.getResourceTrackingUrls(key);
                if (urls != null) {
                    for (String url : urls) {
                        RestManager.getInstance().trackUrl(url);
                    }
                }
            }
        }
    }

    /**
     * Fires every action tracking URL for the key, called on banner clicks, remapped WebView links
     * and opened AdViews.
     */
    public void trackActions(String key)
    {
        synchronized (lock)
        {
            if (campaign != null)
            {
                String actions[] = campaign.getActionTrackingUrls(key);
                if (actions != null)
                {
                    for (String action : actions) {
                        RestManager.getInstance().trackUrl(action);
                    }
                }
            }
        }
    }


    /**
     * The argument is a tracking key, the asset data for WebView ads and the unit id for AdViews,
     * not necessarily a URL.
     */
    public void onAdLoaded(String url)
    {
        trackResources(url);
        AppContext.getInstance().getApiClient().dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, ItemRegistry.createMessageForType(26, DATA_TYPES.AD_TYPE));
    }

    /**
     * Read without the lock.
     */
    public boolean hasClickUrl(String assetName)
    {
        return campaign != null && campaign.getOnClickUrl(assetName) != null;
    }

    /**
     * Internal assets open in the browser, all others through AppHelper.openUrl, and the click is
     * then tracked.
     */
    public void onAdClicked(String assetName)
    {
        if(hasClickUrl(assetName))
        {
            String onclickUrl = campaign.getOnClickUrl(assetName);
            if (onclickUrl != null)
            {
                if (!campaign.isInternalUrl(assetName))
                {
                    AppHelper.openUrl(onclickUrl);
                }
                else
                {
                    AppHelper.openInBrowser(onclickUrl);
                }
                trackActions(assetName);
            }
        }
    }

    /**
     * Shows one asset in rootView. It sizes the four ad views to the scale factor and makes the
     * child that matches the asset's type visible, hiding the others. Each lookup is null-checked,
     * so layouts missing one of the views still work.
     */
    public void showAd(final String assetName, RelativeLayout rootView)
    {
        synchronized (lock)
        {
            // Stays -1 without a campaign, which falls to the placeholder branch at the end.
            int mType = -1;
            if(campaign != null)
            {
                mType = campaign.getType(assetName);
            }
            ImageView imageView = (ImageView) rootView.findViewById(R.id.my_image_view);
            RelativeLayout webContaner = (RelativeLayout)rootView.findViewById(R.id.my_web_view);
            RelativeLayout adContainer = (RelativeLayout)rootView.findViewById(R.id.adContainer);
            RelativeLayout adMobContaner = (RelativeLayout)rootView.findViewById(R.id.my_admob_view);
            ImageView placeholder = (ImageView) rootView.findViewById(R.id.adPlaceholder);
            AppHelper.setViewHeight(placeholder, AppHelper.getScaleFactor());
            AppHelper.setViewHeight(imageView, AppHelper.getScaleFactor());
            AppHelper.setViewHeight(webContaner, AppHelper.getScaleFactor());
            AppHelper.setViewHeight(adMobContaner, AppHelper.getScaleFactor());

            AppHelper.logDebug("ADVERTISING LOAD "+assetName);
            // Banner: the placeholder stays visible behind the image while it loads; a click
            // handler is set only when a click URL exists.
            if (mType == AdvertsingData.TYPE_BANNER) {

                if(adContainer != null)adContainer.setVisibility(View.VISIBLE);
                if(placeholder != null)placeholder.setVisibility(View.VISIBLE);
                if(adMobContaner != null)adMobContaner.setVisibility(View.GONE);
                if(webContaner != null)webContaner.setVisibility(View.GONE);

                if(imageView != null)
                {
                    imageView.setVisibility(View.VISIBLE);
                    if(hasClickUrl(assetName))
                    {
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onAdClicked(assetName);
                            }
                        });
                    }
                    loadAssetIntoView(imageView, assetName);
                }


            } else if (mType == AdvertsingData.TYPE_WEBVIEW || mType == AdvertsingData.TYPE_WEBCONTENT) {

                if(adContainer != null)adContainer.setVisibility(View.VISIBLE);
                if(placeholder != null)placeholder.setVisibility(View.GONE);
                if(adMobContaner != null)adMobContaner.setVisibility(View.GONE);

                if(imageView != null)imageView.setVisibility(View.GONE);
                if(webContaner != null) {

                    webContaner.setVisibility(View.VISIBLE);
                    WebView view = getWebView(assetName, mType);
                    if(view != null)
                    {
                        // A cached WebView may still be attached to an earlier row, and Android
                        // refuses to add a view that already has a parent.
                        ViewGroup parentContainer = (ViewGroup) view.getParent();
                        if (parentContainer != null) {
                            parentContainer.removeView(view);
                        }
                        webContaner.addView(view);
                    }

                }
            } else if (mType == AdvertsingData.TYPE_ADMOB)
            {
                if(adContainer != null)adContainer.setVisibility(View.VISIBLE);
                if(imageView != null)imageView.setVisibility(View.GONE);
                if(webContaner != null)webContaner.setVisibility(View.GONE);
                if(placeholder != null)placeholder.setVisibility(View.GONE);
                if(adMobContaner != null) {
                    adMobContaner.setVisibility(View.VISIBLE);
                    AdView adView = getAdView(assetName);
                    if (adView != null) {
                        // Same detach step for a reused AdView that was shown in another
                        // container.
                        ViewGroup parentContainer = (ViewGroup) adView.getParent();
                        if (parentContainer != null) {
                            parentContainer.removeView(adView);
                        }
                        adMobContaner.addView(adView);
                    }
                }

            }
            else
            {
                // Unknown type or no campaign: only the placeholder is shown.
                if(adContainer != null)adContainer.setVisibility(View.VISIBLE);
                if(placeholder != null)placeholder.setVisibility(View.VISIBLE);

                if(imageView != null)imageView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * While the app is active it broadcasts the ad data and reschedules message 3000 for the rest
     * of the refresh interval since setCampaign.
     */
    @Override
    public void onInitialized() {
        if(F24.active) {
            AppContext.getInstance().getApiClient().dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, ItemRegistry.createMessageForType(26, DATA_TYPES.AD_TYPE));
            Long time = Long.valueOf(System.currentTimeMillis());
            if (campaign != null) {


                time -= lastRefreshTime;
                int refresh_rate = 60;
                if (campaign != null) {
                    refresh_rate = campaign.refresh_rate;
                }
                // Remaining delay is the interval minus elapsed time, e.g. a 60 s rate with 45 000
                // ms elapsed gives 15 000 ms.
                time = (refresh_rate * 1000) - time;
                // An interval that has already passed refreshes at once.
                if (time < 0) time = 0l;
            }
            else
            {
                // Without a campaign, message 3000 is sent with no delay.
                time = 0l;
            }
            F24.sendMessage(TorravioApp.mainHandler, 3000, Integer.valueOf(0), 0, 0, time);
        }

    }

    /**
     * Pauses all AdViews and cancels the pending refresh message.
     */
    @Override
    public void onReset() {
        destroyAds();
        TorravioApp.mainHandler.removeMessages(3000);
    }
}
