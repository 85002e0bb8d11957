package com.torravio.f24.euro.ui.matchdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.BrowserActivity;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.data.model.Campaign;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.competition.CompetitionFragment;
import com.torravio.f24.euro.ui.team.TeamViewFragment;
import com.torravio.f24.euro.ui.teamfixtures.TeamResultsFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Match details opened from the Matches tab (or as the app's other screens open it), against the stub server. */
@Config(qualifiers = "w400dp-h3000dp")
public class MatchDetailsTest extends AppTestBase
{
    private ActivityController<AppMenu> controller;
    private AppMenu menu;

    private void start()
    {
        controller = Robolectric.buildActivity(AppMenu.class).setup();
        menu = controller.get();
        assertTrue(waitUntil(() -> texts(menu.getWindow().getDecorView()).contains("GER")));
    }

    /** A tap (down and up in place) on the Matches tab's row that shows the text. */
    private void tapMatchRow(String text)
    {
        View row = rowWith((ListView) menu.findViewById(R.id.frame_container).findViewById(android.R.id.list), text);
        ListView list = (ListView) row.getParent();
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens a cached match the way the app's lists open it. */
    private void open(int matchId)
    {
        MatchDetailsViewFragment details = new MatchDetailsViewFragment();
        details.setMatch((MatchData) AppContext.getInstance().getRequestDispatcher().getItem(matchId));
        TabManager.peekInstance().pushContent(details);
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, details).addToBackStack("").commit();
    }

    private View screen()
    {
        return ((Fragment) TabManager.peekInstance().getCurrentContent()).getView();
    }

    private ListView detailsList()
    {
        return (ListView) screen().findViewById(R.id.mdPager).findViewById(android.R.id.list);
    }

    private boolean shows(String... wanted)
    {
        View v = screen();
        return v != null && v.findViewById(R.id.mdPager) != null && texts(v).containsAll(Arrays.asList(wanted));
    }

    private static View rowWith(ListView list, String text)
    {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        return null;
    }

    private static void clickRow(ListView list, View row)
    {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void aTapOnAMatchRowShowsItsHeaderEventsDescriptionInfoAndStatistics()
    {
        start();
        tapMatchRow("GER");
        assertTrue(waitUntil(() -> shows("Musiala", "Group A, matchday 2")));

        List<String> shown = texts(screen());
        // Header: both teams with their countries, the competition, the score and the minute.
        assertTrue(shown.containsAll(Arrays.asList("GER", "Germany", "ITA", "Italy", "Europe - Euro Cup, Group A")));
        assertTrue(((TextView) screen().findViewById(R.id.mdResult)).getText().toString().matches("\\d+ - \\d+"));
        assertTrue(((TextView) screen().findViewById(R.id.mdPeriod)).getText().toString().matches("\\d+'\\+?|HT"));
        // Events, description, kick-off info and statistics of both teams.
        assertTrue(shown.containsAll(Arrays.asList("8'", "Musiala", "22'", "Jorginho")));
        MatchData match = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem(3);
        assertTrue(shown.containsAll(Arrays.asList(menu.getString(R.string.match_details_header_info),
                menu.getString(R.string.match_details_info_start_at) + " " + match.getStartTime(), match.getStartDate())));
        assertTrue(shown.containsAll(Arrays.asList(menu.getString(R.string.stats_last_results),
                menu.getString(R.string.match_details_header_stats), "Over 2.5", "Under 2.5")));
    }

    @Test
    public void headToHeadShowsThreeMeetingsUntilShowAllAndOpensAMeeting()
    {
        start();
        // ATM-RMA, live today; their four earlier meetings come with its statistics.
        open(14);
        String footer = menu.getString(R.string.match_details_footer_h2h);
        assertTrue(waitUntil(() -> shows(footer)));
        // The second leg of a tie (first leg 0-1): the header adds the aggregate, first leg plus the score now.
        String[] score = ((TextView) screen().findViewById(R.id.mdResult)).getText().toString().split(" - ");
        TextView aggregate = (TextView) screen().findViewById(R.id.mdAggregate);
        assertEquals(View.VISIBLE, aggregate.getVisibility());
        assertEquals(menu.getString(R.string.match_details_aggregate) + " " + Integer.parseInt(score[0]) + "-"
                + (1 + Integer.parseInt(score[1])) + " (0-1)", aggregate.getText().toString());
        ListView list = detailsList();
        // Newest first: the meetings of 28, 56 and 84 days ago; the fourth waits behind "show all".
        assertTrue(texts(list).containsAll(Arrays.asList("1 - 0", "0 - 0", "0 - 1")));
        assertEquals(3, meetingRows(list));
        clickRow(list, rowWith(list, footer));
        assertTrue(waitUntil(() -> meetingRows(detailsList()) == 4 && rowWith(detailsList(), footer) == null));

        // A meeting's row opens that match.
        clickRow(detailsList(), rowWith(detailsList(), "1 - 0"));
        assertTrue(waitUntil(() -> shows("FT", "HT 1-0") && ((TextView) screen().findViewById(R.id.mdResult)).getText().toString().equals("1 - 0")));
    }

    /** Rows of the head-to-head list: "date - La Liga". */
    private static int meetingRows(ListView list)
    {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            for (String text : texts(list.getChildAt(i)))
                if (text.endsWith(" - La Liga"))
                    n++;
        return n;
    }

    @Test
    public void aVoteIsSentAndTheSharesReplaceTheButtons()
    {
        start();
        // POR-ITA in two days (cached from the competition's fixtures): 30 / 20 / 25 votes so far.
        open(5);
        String ask = menu.getString(R.string.match_details_header_prediction);
        assertTrue(waitUntil(() -> shows(ask, menu.getString(R.string.match_details_title_prematch))));
        // The countdown to kick-off (in two days) ticks in the header.
        assertTrue(((TextView) screen().findViewById(R.id.mdFullPeriod)).getText().toString().matches("\\d+d \\d+h (\\d+m )?\\d+s"));
        View home = detailsList().findViewById(R.id.predictionH);
        home.performClick();
        assertTrue(waitUntil(() -> shows(menu.getString(R.string.match_details_header_prediction_summary), "40.8%")));
        assertEquals(Arrays.toString(new int[]{1, 0, 0}), Arrays.toString(server().getVotes(5)));
        List<String> shown = texts(detailsList());
        assertTrue(shown.containsAll(Arrays.asList("26.3%", "32.9%", "31 votes", "20 votes", "25 votes")));
        assertFalse(shown.contains(ask));

        // The match keeps its vote: a second tap sends nothing, and the screen opened again shows the shares.
        detailsList().findViewById(R.id.predictionX).performClick();
        menu.findViewById(R.id.mdBack).performClick();
        open(5);
        assertTrue(waitUntil(() -> shows("40.8%")));
        assertEquals(Arrays.toString(new int[]{1, 0, 0}), Arrays.toString(server().getVotes(5)));
    }

    @Test
    public void liveRefreshRunsWhileShownAndInForegroundAndStopsWhenTheScreenCloses()
    {
        start();
        tapMatchRow("GER");
        assertTrue(waitUntil(() -> requestCount("/v2/match/3/updates") >= 2 && requestCount("/v2/match/3/odds/") >= 2));

        // In the background nothing is asked; back in the foreground the refresh resumes.
        controller.pause().stop();
        settle();
        int updates = requestCount("/v2/match/3/updates"), odds = requestCount("/v2/match/3/odds/");
        waitUntil(() -> false);
        assertEquals(updates, requestCount("/v2/match/3/updates"));
        assertEquals(odds, requestCount("/v2/match/3/odds/"));
        controller.start().resume();
        assertTrue(waitUntil(() -> requestCount("/v2/match/3/updates") > updates && requestCount("/v2/match/3/odds/") > odds));

        // Closed: no more refresh of this match.
        screen().findViewById(R.id.mdBack).performClick();
        assertTrue(TabManager.peekInstance().isCurrentRoot());
        settle();
        int closedUpdates = requestCount("/v2/match/3/updates"), closedOdds = requestCount("/v2/match/3/odds/");
        waitUntil(() -> false);
        assertEquals(closedUpdates, requestCount("/v2/match/3/updates"));
        assertEquals(closedOdds, requestCount("/v2/match/3/odds/"));
    }

    /** Lets requests already sent reach the server, without running the app's queued messages. */
    private static void settle()
    {
        try { Thread.sleep(700); } catch (InterruptedException e) { throw new IllegalStateException(e); }
    }

    @Test
    public void oddsShowTheCampaignPublishersBlocksInTurnAndATapOpensTheBookmakerOrTheOddsCampaign()
    {
        start();
        tapMatchRow("GER");
        // The odds campaign's publisher (7) gives the details odds; the Matches list has publisher 3's (2.10).
        assertTrue(waitUntil(() -> shows("Match result", "2.05", "3.40", "3.70")));
        assertFalse(texts(detailsList()).contains("2.10"));
        assertTrue(server().getRequests().contains("/v2/match/3/odds/7?type=details"));
        assertEquals("OddsPoint", bookmaker());

        // A price opens the bookmaker's link outside the app and counts a click of the odds campaign.
        ((View) findText(detailsList(), "3.40").getParent()).performClick();
        Intent opened = shadowOf(menu.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("/odds/7/3/X"));
        assertTrue(waitUntil(() -> server().getTrackHits().contains("1/12/click")));

        // The next answer shows the publisher's next block: the under/over line nearest above the goals.
        // Its line cell has no link of its own: it opens the odds campaign's page where the campaign says (outside).
        assertTrue(waitUntil(() -> shows("Under/Over", "Over/Under@2.5", "1.90")));
        ((View) findText(detailsList(), "Over/Under@2.5").getParent()).performClick();
        opened = shadowOf(menu.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server().adBaseUrl() + "/landing/12", opened.getDataString());
        assertTrue(waitUntil(() -> Collections.frequency(server().getTrackHits(), "1/12/click") == 2));

        // A new campaign names publisher 3 for the odds, with its page in the app: the next blocks are publisher 3's.
        String base = server().adBaseUrl(), track = base + "/track/5/12/";
        AppContext.getInstance().getCampaignStore().setCampaign(new Gson().fromJson("{\"id\":5,\"name\":\"odds\",\"refresh_rate\":300,"
                + "\"user_info\":\"{\\\"publisher\\\":3}\",\"assets\":{\"list\":[{\"id\":12,\"tags\":[\"odds\"],\"type_id\":1,"
                + "\"resource_urls\":{\"high\":\"" + base + "/img/banner-odds.png\"},\"action_url\":\"" + base + "/landing/12\",\"action_follow\":1,"
                + "\"user_info\":\"{\\\"publisher\\\":3}\",\"resource_tracking_urls\":[\"" + track + "view\"],\"action_tracking_urls\":[\"" + track + "click\"]}]}}", Campaign.class));
        assertTrue(waitUntil(() -> shows("Match result", "2.10", "3.30", "3.60") && "BetNorth".equals(bookmaker())));
        assertTrue(server().getRequests().contains("/v2/match/3/odds/3?type=details"));
        // Its under/over lines go down to 1.5, the nearest above the goal scored.
        assertTrue(waitUntil(() -> shows("Under/Over", "Over/Under@1.5", "1.35")));
        ((View) findText(detailsList(), "Over/Under@1.5").getParent()).performClick();
        opened = shadowOf(menu.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(base + "/landing/12", opened.getStringExtra("url"));
        assertTrue(waitUntil(() -> server().getTrackHits().contains("5/12/click")));
    }

    @Test
    public void oddsGoOnRefreshingWhenNoUnderOverLineLiesAboveTheGoals()
    {
        start();
        // RBL-FCB, live at 1-1: publisher 7's only under/over line, 1.5, lies below the two goals.
        open(8);
        assertTrue(waitUntil(() -> shows("Match result", "3.70")));
        assertTrue(waitUntil(() -> requestCount("/v2/match/8/odds/7") >= 3));
        assertFalse(texts(detailsList()).contains("Over/Under@1.5"));
    }

    /** The bookmaker's name in the odds block's header. */
    private String bookmaker()
    {
        TextView name = (TextView) detailsList().findViewById(R.id.bookmakerName);
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void theHeaderAndStatisticsLeadToFavouriteNotificationsCompetitionTeamsResultsAndStandings()
    {
        start();
        tapMatchRow("GER");
        assertTrue(waitUntil(() -> shows(menu.getString(R.string.match_details_header_stats))));

        // Favourite: on with the default notification mask sent for the match, off again.
        screen().findViewById(R.id.mdFavorite).performClick();
        assertTrue(((MatchData) AppContext.getInstance().getRequestDispatcher().getItem(3)).isFavorite());
        assertTrue(waitUntil(() -> server().getMatchMasks().getOrDefault(3, 0) > 0));
        screen().findViewById(R.id.mdFavorite).performClick();
        assertFalse(((MatchData) AppContext.getInstance().getRequestDispatcher().getItem(3)).isFavorite());

        // The bell opens the match's notification settings.
        screen().findViewById(R.id.mdPush).performClick();
        Intent settings = shadowOf(menu.getApplication()).getNextStartedActivity();
        assertNotNull(settings);

        screen().findViewById(R.id.mdCompetitionInfo).performClick();
        assertTrue(waitUntil(() -> TabManager.peekInstance().getCurrentContent() instanceof CompetitionFragment));
        menu.reloadCurrentTab();
        assertTrue(waitUntil(() -> shows("Musiala")));

        screen().findViewById(R.id.homeGuestSelection).performClick();
        assertTrue(waitUntil(() -> TabManager.peekInstance().getCurrentContent() instanceof TeamViewFragment));
        menu.reloadCurrentTab();
        assertTrue(waitUntil(() -> shows(menu.getString(R.string.stats_last_results))));

        // The last results open both teams' results; the table opens the competition's standings.
        rowWith(detailsList(), "W").findViewById(R.id.MatchDetailsLastResultsHome).performClick();
        assertTrue(waitUntil(() -> TabManager.peekInstance().getCurrentContent() instanceof TeamResultsFragment));
        menu.reloadCurrentTab();
        assertTrue(waitUntil(() -> shows(menu.getString(R.string.match_details_header_stats))));
        detailsList().findViewById(R.id.MatchDetailsTable).performClick();
        assertTrue(waitUntil(() -> TabManager.peekInstance().getCurrentContent() instanceof CompetitionFragment));
    }
}
