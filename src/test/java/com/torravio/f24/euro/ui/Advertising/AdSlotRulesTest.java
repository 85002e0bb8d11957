/*
 * Sets campaigns directly on the campaign store and checks, through AdvertisingView slots made for
 * several tags, which child view each slot reveals, which tracking hits the stub server records
 * and where asset links open. The helpers build asset JSON with view and click tracking URLs under
 * a path for each asset, read the server's hit list from a mark onward, and describe a slot by its
 * visible children. The second test swaps the content of a page asset and checks that the earlier
 * WebView is destroyed and the current one is not.
 */
package com.torravio.f24.euro.ui.Advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.BrowserActivity;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.data.model.Campaign;
import com.torravio.f24.euro.net.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Which asset of a campaign a slot shows for its tag, how often it is counted, and where its link opens. */
public class AdSlotRulesTest extends AppTestBase
{
    /** One asset: its tags, type, what it shows, and its tracking under …/track/9/{id}/. */
    static String asset(int id, String tags, int type, String more)
    {
        // The tracking URLs end in 9/{id}/view and 9/{id}/click, the same form as the hit strings
        // compared below, for example 9/1/view.
        String track = server().adBaseUrl() + "/track/9/" + id + "/";
        // Builds raw JSON by concatenation, so tags must already be quoted and more must begin
        // with a comma or be empty, as in asset(4, "\"teams\"", 50, "").
        return "{\"id\":" + id + ",\"tags\":[" + tags + "],\"type_id\":" + type + more
                + ",\"resource_tracking_urls\":[\"" + track + "view\"],\"action_tracking_urls\":[\"" + track + "click\"]}";
    }

    /** The track hits after the first `from`, sorted. */
    static List<String> hitsFrom(int from)
    {
        // Copies the tail before sorting so the server's own list keeps its arrival order; from
        // must not exceed the list's size.
        List<String> hits = server().getTrackHits();
        List<String> out = new ArrayList<>(hits.subList(from, hits.size()));
        Collections.sort(out);
        return out;
    }

    /**
     * Creates a slot outside any layout and sets its tag before loading, so loadAd picks the asset
     * for that tag.
     */
    static AdvertisingView slot(AppMenu menu, String tag)
    {
        AdvertisingView view = new AdvertisingView(menu);
        view.setAdTag(tag);
        view.loadAd();
        return view;
    }

    /** Which of image, web, ad network and placeholder a slot shows. */
    static String shows(View slot)
    {
        // Adds one word per visible child in a fixed order, so a slot showing both image and
        // placeholder gives "image placeholder"; callers trim the trailing space.
        return (slot.findViewById(R.id.my_image_view).getVisibility() == View.VISIBLE ? "image " : "")
                + (slot.findViewById(R.id.my_web_view).getVisibility() == View.VISIBLE ? "web " : "")
                + (slot.findViewById(R.id.my_admob_view).getVisibility() == View.VISIBLE ? "network " : "")
                + (slot.findViewById(R.id.adPlaceholder).getVisibility() == View.VISIBLE ? "placeholder" : "");
    }

    @Test
    public void eachSlotShowsTheFirstAssetForItsTagCountsEachImpressionOnceAndOpensItsLinkWhereTheCampaignSays()
    {
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        // Waiting for a start-up hit and a shown header keeps start-up tracking out of the mark
        // taken below.
        assertTrue(waitUntil(() -> server().getTrackHits().size() > 0 && AdvertisingTest.shownHeader(menu.getWindow().getDecorView()) != null));
        ImageView headerImage = AdvertisingTest.shownHeader(menu.getWindow().getDecorView()).findViewById(R.id.my_image_view);
        String base = server().adBaseUrl();
        // Hits before this mark belong to start-up, so hitsFrom(from) sees only this test's hits.
        int from = server().getTrackHits().size();

        // "main" gets the first of two assets that name it; the first one's link opens in the app.
        AppContext.getInstance().getCampaignStore().setCampaign(new Gson().fromJson("{\"name\":\"rules\",\"refresh_rate\":300,\"assets\":{\"list\":["
                + asset(1, "\"main\"", 1, ",\"resource_urls\":{\"low\":\"" + base + "/img/rule-a.png\"},\"action_url\":\"" + base + "/landing/a\",\"action_follow\":1") + ","
                + asset(2, "\"details\",\"main\"", 3, ",\"resource_content\":\"<a href='adv://landing/b'>B</a>\",\"action_follow_url_schemes\":{\"adv\":\"http\"}") + ","
                + asset(3, "\"odds\"", 50, ",\"resource_key\":\"unit-odds\"") + ","
                + asset(4, "\"teams\"", 50, "") + "]}}", Campaign.class));
        // Setting the campaign re-renders the shown header, and the view hit for asset 1 signals
        // that this has happened.
        assertTrue(waitUntil(() -> hitsFrom(from).contains("9/1/view")));
        // The banner image sits two levels below its AdvertisingView.
        AdvertisingView main = (AdvertisingView) headerImage.getParent().getParent();
        assertEquals("image placeholder", shows(main).trim());

        // The tag none matches no asset, so that slot is expected to show only the placeholder.
        AdvertisingView details = slot(menu, "details"), odds = slot(menu, "odds"), teams = slot(menu, "teams"), none = slot(menu, "none");
        assertEquals("web", shows(details).trim());
        // The web container holds the WebView as its first child, and the last data loaded into it
        // is the asset's resource_content unchanged.
        WebView web = (WebView) ((ViewGroup) details.findViewById(R.id.my_web_view)).getChildAt(0);
        assertEquals("<a href='adv://landing/b'>B</a>", shadowOf(web).getLastLoadData().data);
        // The ad network's stand-in banner stays empty, also for an asset that names no unit.
        assertEquals("network", shows(odds).trim());
        AdView network = (AdView) ((ViewGroup) odds.findViewById(R.id.my_admob_view)).getChildAt(0);
        assertEquals(0, network.getChildCount());
        assertEquals("network", shows(teams).trim());
        assertEquals(0, ((ViewGroup) teams.findViewById(R.id.my_admob_view)).getChildCount());
        assertEquals("placeholder", shows(none).trim());

        // Showing the same slots again, and the page finishing twice, count nothing more.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        main.loadAd();
        slot(menu, "details");
        assertTrue(waitUntil(() -> hitsFrom(from).contains("9/2/view")));
        // This wait's result is ignored on purpose: it only gives any extra hit time to arrive
        // before the exact list is compared.
        waitUntil(() -> hitsFrom(from).size() > 2);
        // Because hitsFrom sorts, the order in which the two slots' hits arrived does not matter.
        assertEquals(Arrays.asList("9/1/view", "9/2/view"), hitsFrom(from));

        // The banner's link opens in the in-app browser; the page's link with a mapped scheme outside.
        headerImage.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        // Asset 1, with action_follow 1, opens in BrowserActivity, and its url extra carries
        // action_url unchanged.
        assertEquals(base + "/landing/a", opened.getStringExtra("url"));
        // True means the WebView does not load the link itself; the adv scheme comes out as http,
        // as action_follow_url_schemes maps it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adv://landing/b"));
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://landing/b", opened.getDataString());
        // Each asset adds one click, four hits in all; after sorting, each asset's click comes
        // before its view.
        assertTrue(waitUntil(() -> hitsFrom(from).size() == 4));
        assertEquals(Arrays.asList("9/1/click", "9/1/view", "9/2/click", "9/2/view"), hitsFrom(from));
    }

    @Test
    public void aRefreshThatChangesAPageReleasesTheOldPage()
    {
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        // Waits for the start-up campaign so that it cannot replace the campaigns set below.
        assertTrue(waitUntil(() -> AppContext.getInstance().getCampaignStore().campaign != null));
        WebView[] web = new WebView[2];
        // Both rounds set asset id 5 with content page 0 and then page 1, and load a new details
        // slot each time.
        for (int i = 0; i < 2; i++)
        {
            AppContext.getInstance().getCampaignStore().setCampaign(new Gson().fromJson("{\"name\":\"page\",\"refresh_rate\":300,\"assets\":{\"list\":["
                    + asset(5, "\"details\"", 3, ",\"resource_content\":\"page " + i + "\"") + "]}}", Campaign.class));
            web[i] = (WebView) ((ViewGroup) slot(menu, "details").findViewById(R.id.my_web_view)).getChildAt(0);
        }
        assertEquals("page 1", shadowOf(web[1]).getLastLoadData().data);
        // Only the first round's WebView is destroyed, and the one showing page 1 stays alive.
        assertTrue(shadowOf(web[0]).wasDestroyCalled());
        assertFalse(shadowOf(web[1]).wasDestroyCalled());
    }
}
