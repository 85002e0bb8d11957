/*
 * Runs the app from AppMenu against the stub server's campaign and checks the ad flow from start
 * to finish. It covers the campaign fetch and its 300-second refresh through message 3000 on
 * F24.mainHandler, which pauses while the activity is stopped. It also covers the main banner in
 * the headers of the first three tabs, and a view hit on display followed by a click hit and the
 * landing page on tap. Two helpers walk the view tree for the header on screen and wait until its
 * image has loaded; AdSlotRulesTest uses both of them.
 */
package com.torravio.f24.euro.ui.Advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.Campaign;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.app.F24;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The campaign of the app's ad id, its banner in the ad headers, its tracking and its landing page. */
public class AdvertisingTest extends AppTestBase
{
    /**
     * Path of the campaign request; counting requests to it tells how many fetches were made.
     */
    static final String CAMPAIGN = "/ad/campaign/adv-euro";

    /** The ad header shown on screen whose ad container has been built, or null. */
    static AdvertisingView shownHeader(View v)
    {
        // A header counts only once its image view exists, so headers whose ad container is not
        // built yet are skipped and the search goes on.
        if (v instanceof AdvertisingView && v.isShown() && v.findViewById(R.id.my_image_view) != null)
            return (AdvertisingView) v;
        // Searches depth-first, and the first match in child order wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                AdvertisingView found = shownHeader(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Waits until the shown header shows the banner image, and returns that image. */
    static ImageView shownBanner(AppMenu menu)
    {
        // A one-element array lets the lambda pass the found image out, because locals captured by
        // a lambda must be effectively final.
        ImageView[] banner = new ImageView[1];
        assertTrue(waitUntil(() -> {
            AdvertisingView header = shownHeader(menu.getWindow().getDecorView());
            banner[0] = header == null ? null : header.findViewById(R.id.my_image_view);
            // Requiring a drawable makes the wait run past the creation of the image view until
            // the banner image has actually loaded.
            return banner[0] != null && banner[0].isShown() && banner[0].getDrawable() != null;
        }));
        return banner[0];
    }

    @Test
    public void campaignIsFetchedAfterStartAndRefreshedOnlyInTheForeground() throws Exception
    {
        // Counted before setup because the stub server lives for the whole JVM and earlier tests
        // may already have asked for the campaign.
        int before = requestCount(CAMPAIGN);
        ActivityController<AppMenu> app = Robolectric.buildActivity(AppMenu.class).setup();
        assertTrue(waitUntil(() -> AppContext.getInstance().getCampaignStore().campaign != null && F24.mainHandler.hasMessages(3000)));
        assertEquals("Euro season", AppContext.getInstance().getCampaignStore().campaign.name);
        assertEquals(before + 1, requestCount(CAMPAIGN));

        // The campaign's refresh rate is 300 s (message 3000); its answer is in, and the next refresh
        // scheduled, before the app goes to the background.
        Campaign first = AppContext.getInstance().getCampaignStore().campaign;
        // 301 seconds of looper time is just past the 300-second refresh, so message 3000 fires
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        // The comparison is by identity: the refresh must install a new Campaign object, not
        // change the old one.
        assertTrue(waitUntil(() -> AppContext.getInstance().getCampaignStore().campaign != first && F24.mainHandler.hasMessages(3000)));
        assertEquals(before + 2, requestCount(CAMPAIGN));

        // In the background nothing is asked, however long.
        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900));
        // A real sleep gives any request sent off the main thread time to reach the server before
        // the count is checked.
        Thread.sleep(300);
        assertEquals(before + 2, requestCount(CAMPAIGN));

        // Back in the foreground the refreshes go on.
        app.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        // Expects exactly one more fetch after resuming, before+3 since two came earlier.
        assertTrue(waitUntil(() -> requestCount(CAMPAIGN) == before + 3));
    }

    @Test
    public void theMatchesTablesAndTeamsHeadersShowTheMainBanner()
    {
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        ImageView matches = shownBanner(menu);
        assertEquals("main", ((AdvertisingView) matches.getParent().getParent()).adTag);

        // The TabLayout is the second child of the frame container's parent; tabs 1 and 2 are the
        // ones after the first.
        TabLayout tabs = (TabLayout) ((ViewGroup) menu.findViewById(R.id.frame_container).getParent()).getChildAt(1);
        for (int tab = 1; tab <= 2; tab++)
        {
            tabs.getTabAt(tab).select();
            ImageView banner = shownBanner(menu);
            // Each tab must show its own banner image, not the image from the first tab.
            assertTrue(banner != matches);
            assertEquals("main", ((AdvertisingView) banner.getParent().getParent()).adTag);
        }
    }

    @Test
    public void theBannerIsCountedWhenShownAndATapOpensItsLandingPageAndIsCounted()
    {
        int hits = server().getTrackHits().size();
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        ImageView banner = shownBanner(menu);
        assertTrue(waitUntil(() -> server().getTrackHits().size() > hits));
        // The hit strings are relative to the track path, and here 1/11/view is the only new hit.
        assertEquals(List.of("1/11/view"), server().getTrackHits().subList(hits, server().getTrackHits().size()));

        banner.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        // Unlike asset 1 in AdSlotRulesTest, this banner opens as an ACTION_VIEW intent outside
        // the app.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server().adBaseUrl() + "/landing/11", opened.getDataString());
        assertTrue(waitUntil(() -> server().getTrackHits().size() > hits + 1));
        // The list is not sorted here, so the view must have arrived before the click.
        assertEquals(List.of("1/11/view", "1/11/click"), server().getTrackHits().subList(hits, server().getTrackHits().size()));
    }
}
