/*
 * Drives the Matches tab of the app's main menu against the stub server and checks what a user
 * sees: today's list in league or time order, taps and swipes on its rows, the retry message after
 * a network error, and the timed refresh. start() builds the menu, waits until "GER" is drawn so
 * today's data has arrived, then fills the shared fields that rows(), swipe() and the tests read,
 * so it must run first. rows() and indexOf() turn the adapter into searchable text, and touch()
 * and swipe() send real touch events to the list. AppHelperPrefs reads back what the app stored.
 */
package com.torravio.f24.euro.ui.Matches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.net.rest.RestRequest;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchesResponse;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.net.loaders.MatchLoader;
import com.torravio.f24.euro.stubs.AppTestRunner;
import com.torravio.f24.euro.stubs.StubServer;
import com.torravio.f24.euro.ui.competition.CompetitionFragment;
import com.torravio.f24.euro.ui.matchdetails.MatchDetailsViewFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Matches tab as the app joins it: today's list, its ordering, rows opened and swiped, live refresh. */
public class MatchesTabTest extends AppTestBase
{
    /**
     * Kept, not only the activity, so the refresh test can pause and stop the menu later.
     */
    ActivityController<AppMenu> controller;
    AppMenu menu;
    MatchesFragment matches;
    DayMatchesFragment today;

    /**
     * Waiting for "GER" before reading the tab ensures the Matches fragment and today's list
     * exist; tab content 0 is the Matches tab.
     */
    void start()
    {
        controller = Robolectric.buildActivity(AppMenu.class).setup();
        menu = controller.get();
        assertTrue(waitUntil(() -> texts(menu.getWindow().getDecorView()).contains("GER")));
        matches = (MatchesFragment) TabManager.peekInstance().getTabContent(0);
        today = matches.matchesToday;
    }

    /** The texts of each row of today's list, as the list's own adapter draws them. */
    static List<String> rows(DayMatchesFragment day)
    {
        // Each position is drawn through getView with no recycled view, so rows scrolled off
        // screen are included as well. Header rows such as the league name are counted too, which
        // is why positions below include them.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < day.matchesAdapter.getCount(); i++)
            out.add(String.join(" ", texts(day.matchesAdapter.getView(i, null, day.getListView()))));
        return out;
    }

    /** The position of the first row showing both teams, or -1. */
    static int indexOf(List<String> rows, String home, String guest)
    {
        // The pattern needs the home code before the guest code, each as a whole word: "ESP - GER"
        // matches indexOf(rows, "ESP", "GER") but not indexOf(rows, "GER", "ESP").
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).matches(".*\\b" + home + "\\b.*\\b" + guest + "\\b.*"))
                return i;
        return -1;
    }

    /**
     * The position is an adapter position, while getChildAt counts only the views on screen, so
     * the row must be visible; swipe() scrolls it into view first. With dx 0 the gesture is a
     * plain tap.
     */
    static void touch(ListView list, int position, float dx)
    {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch lands in the horizontal middle of the list and the vertical middle of the row.
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 10 ms apart and dx/5 each, followed by the release at 60 ms, make up a
        // steady drag.
        for (int i = 1; i <= 5; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    void swipe(int position, boolean right)
    {
        ListView list = today.getListView();
        list.setSelection(position);
        // The result is not asserted; if the row never comes into view, touch() fails on a null
        // child instead.
        waitUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // The drag spans 40% of the list width, positive to the right: with a 480 px wide list
        // that is 192 px, in steps of 38.4 px.
        touch(list, position, (right ? 0.4f : -0.4f) * list.getWidth());
    }

    @Test
    public void todaysMatchesAreGroupedByLeagueOrByTimeAndTheOrderingIsSaved()
    {
        start();
        // By league: the app competition's only league, its live matches, then those to come, then
        // the ended ones, latest first. Other competitions' matches (FCB, JUV, RMA...) are left out.
        List<String> rows = rows(today);
        // Position 0 is a row above the league header, so the header sits at 1 and the first match
        // at 2.
        assertEquals("Group A", rows.get(1));
        // (Spain - Portugal kicks off at 21:00 today, so its place depends on the hour.)
        assertTrue(indexOf(rows, "GER", "ITA") == 2 || indexOf(rows, "GER", "ITA") == 3);
        assertTrue(indexOf(rows, "GER", "ITA") < indexOf(rows, "POR", "ITA"));
        assertTrue(indexOf(rows, "POR", "ITA") < indexOf(rows, "ESP", "GER"));
        assertTrue(indexOf(rows, "ESP", "GER") < indexOf(rows, "ITA", "ESP"));
        assertTrue(indexOf(rows, "ITA", "ESP") < indexOf(rows, "GER", "POR"));
        // Eight rows in all, headers included, the same count the competitions filter test finds
        // for today.
        assertEquals(8, rows.size());
        assertFalse(String.join(" ", rows).contains("FCB"));

        // By time: one header a day, matches by kick-off, the list scrolled to the row before today's.
        matches.rootView.findViewById(R.id.tbOrderingType).performClick();
        assertTrue(waitUntil(() -> indexOf(rows(today), "GER", "POR") == 2));
        rows = rows(today);
        // The ordering is stored as 1 for time and 0 for league; -1 would mean it was never
        // written.
        assertEquals(1, AppHelperPrefs.orderType(menu));
        // Two rows more than in league order, since each day gets its own header.
        assertEquals(10, rows.size());
        assertTrue(rows.get(1).startsWith("Group A"));
        assertEquals(3, indexOf(rows, "ITA", "ESP"));
        assertTrue(rows.get(4).startsWith("Group A"));
        assertTrue(indexOf(rows, "GER", "ITA") == 5 || indexOf(rows, "GER", "ITA") == 6);
        assertEquals(8, indexOf(rows, "POR", "ITA"));
        // The scroll is applied after layout, hence the wait rather than a direct check.
        assertTrue(waitUntil(() -> today.getListView().getFirstVisiblePosition() == 3));

        // And back by league.
        matches.rootView.findViewById(R.id.tbOrderingTypeArea).performClick();
        assertTrue(waitUntil(() -> "Group A".equals(rows(today).get(1))));
        assertEquals(0, AppHelperPrefs.orderType(menu));
    }

    @Test
    public void anErrorShowsTheRetryMessageWhoseButtonAsksAgain() throws Exception
    {
        controller = Robolectric.buildActivity(AppMenu.class).setup();
        menu = controller.get();
        // The server goes away once it has answered the start, before the matches are asked.
        int starts = requestCount("/v2/start");
        for (int i = 0; i < 400 && AppContext.getInstance().getApplicationInfo() == null; i++)
        {
            if (requestCount("/v2/start") == starts)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // The port is saved so the restarted server listens where the app already sends its
        // requests.
        int port = server().port();
        server().stop();
        View message;
        try
        {
            // Each link is checked in turn because the fragment, its day list and that list's view
            // may not exist yet while the error is being handled.
            assertTrue(waitUntil(() -> TabManager.peekInstance() != null && TabManager.peekInstance().getTabContent(0) instanceof MatchesFragment
                    && ((MatchesFragment) TabManager.peekInstance().getTabContent(0)).matchesToday != null
                    && ((MatchesFragment) TabManager.peekInstance().getTabContent(0)).matchesToday.getView() != null
                    && ((MatchesFragment) TabManager.peekInstance().getTabContent(0)).matchesToday.getView().findViewById(R.id.message).isShown()));
            message = ((MatchesFragment) TabManager.peekInstance().getTabContent(0)).matchesToday.getView().findViewById(R.id.message);
            assertEquals(menu.getString(R.string.error_title), ((TextView) message.findViewById(R.id.messageTitle)).getText().toString());
            assertEquals(menu.getString(R.string.dialog_retry), ((TextView) message.findViewById(R.id.messageAction)).getText().toString());
        }
        finally
        {
            // Runs even if an assertion fails, so later tests still have a server; setting
            // AppTestRunner.server makes server() return the new instance.
            AppTestRunner.server = StubServer.start(port, new File("stubs/server-data.json"));
        }
        // The retry button asks again; getting competition 10's fixtures from the new server
        // proves that a real request was made.
        message.findViewById(R.id.messageAction).performClick();
        assertTrue(waitUntil(() -> texts(menu.getWindow().getDecorView()).contains("GER")));
        assertFalse(message.isShown());
        assertTrue(server().getRequests().contains("/v2/competition/10/fixtures"));
    }

    @Test
    public void aTapOpensTheMatchOrTheLeaguesCompetitionAndBackReturns()
    {
        start();
        ListView list = today.getListView();
        // A tap on position 2, the first match under the league header, opens that match's
        // details.
        touch(list, 2, 0);
        assertTrue(waitUntil(() -> TabManager.peekInstance().getCurrentContent() instanceof MatchDetailsViewFragment
                && ((MatchDetailsViewFragment) TabManager.peekInstance().getCurrentContent()).isResumed()));
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(waitUntil(() -> matches.isResumed()));
        // Back leaves the details and returns the tab to its root screen.
        assertTrue(TabManager.peekInstance().isCurrentRoot());

        // The league's header row opens its competition, the app's Euro Cup (10), not the league (101).
        touch(today.getListView(), 1, 0);
        assertTrue(waitUntil(() -> TabManager.peekInstance().getCurrentContent() instanceof CompetitionFragment));
        assertEquals(10, ((CompetitionFragment) TabManager.peekInstance().getCurrentContent()).getArguments().getInt("competition"));
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(waitUntil(() -> matches.isResumed()));
    }

    @Test
    public void aSwipeRightAddsAFavouriteLeftRemovesIt_unlessItsTeamIsAFavourite()
    {
        start();
        // The position is found once and reused for the removal, since favouring a match does not
        // reorder the league list.
        int row = indexOf(rows(today), "POR", "ITA");
        swipe(row, true);
        // The stub keeps one mask per favourite match; 5 is the id of Portugal - Italy, the same
        // id the refresh test edits.
        assertTrue(waitUntil(() -> server().getMatchMasks().containsKey(5)));
        int mask = server().getMatchMasks().get(5);
        assertTrue(mask > 0);
        assertTrue(AppContext.getInstance().getFavoritesManager().isIncludedInFavorites(
                (com.torravio.f24.euro.data.model.MatchData) today.matchesAdapter.getItem(row)));
        // The match is also saved in the preferences as a JSON entry.
        assertTrue(AppHelperPrefs.favourites(menu).contains("\"match\":5"));

        swipe(row, false);
        assertTrue(waitUntil(() -> !server().getMatchMasks().containsKey(5)));
        assertFalse(AppContext.getInstance().getFavoritesManager().isIncludedInFavorites(
                (com.torravio.f24.euro.data.model.MatchData) today.matchesAdapter.getItem(row)));
        // The entry is gone from what is saved, not only marked.
        assertFalse(AppHelperPrefs.favourites(menu).contains("\"match\":5"));

        // Germany is a favourite team: its match stays a favourite and a dialog says why.
        AppContext.getInstance().getFavoritesManager().addTeam(1001);
        int german = indexOf(rows(today), "ESP", "GER");
        swipe(german, false);
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.match_favorite_is_team_or_comp),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(AppContext.getInstance().getFavoritesManager().isIncludedInFavorites(
                (com.torravio.f24.euro.data.model.MatchData) today.matchesAdapter.getItem(german)));
    }

    @Test
    public void inTheForegroundMatchesAndOddsAreRefreshedAndAChangedScoreShows() throws Exception
    {
        start();
        // Updates every 5 s, odds every 60 s.
        int updates = requestCount("/v2/matches/update/");
        assertTrue(waitUntil(() -> requestCount("/v2/matches/update/") >= updates + 2));
        int odds = requestCount("/v2/matches/odds/");
        assertTrue(odds >= 1);
        // Moving the main looper's clock past 60 s makes the odds refresh due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(waitUntil(() -> requestCount("/v2/matches/odds/") > odds));

        // An update in which Portugal - Italy (day +2) has kicked off and Italy scored.
        JsonObject answer;
        // The stub's own update answer is fetched and then edited: match 5 becomes live at minute
        // 10 with updated set to now in seconds, and the guest's first result becomes 1, which the
        // row then shows as "0 - 1".
        try (InputStream in = new URL("http://" + server().apiHost() + "/v2/matches/update/0").openStream())
        {
            answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : answer.getAsJsonObject("result").getAsJsonObject("matches").getAsJsonArray("list"))
        {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsInt() != 5)
                continue;
            m.addProperty("status_id", 2);
            m.addProperty("minutes", "10");
            m.addProperty("playnow", true);
            m.addProperty("updated", System.currentTimeMillis() / 1000);
            m.getAsJsonObject("guest").getAsJsonArray("results").set(0, new com.google.gson.JsonPrimitive(1));
        }
        // The edited JSON is turned back into the response type the loader expects.
        final doMatchesResponse update = new Gson().fromJson(answer, doMatchesResponse.class);
        final MatchLoader loader = AppContext.getInstance().getRequestDispatcher();
        // The answer is handed to the loader's onSuccess from a separate thread, the way a network
        // callback would arrive; join() makes sure it has been delivered before the list is
        // checked.
        Thread delivery = new Thread(() -> loader.onSuccess(new RestRequest(6, null, loader), update));
        delivery.start();
        delivery.join();
        // Now live, Portugal - Italy moves ahead of Spain - Germany and shows its new score.
        assertTrue(waitUntil(() -> {
            List<String> rows = rows(today);
            int i = indexOf(rows, "POR", "ITA");
            return i >= 0 && rows.get(i).contains("0 - 1") && i < indexOf(rows, "ESP", "GER");
        }));

        // In the background nothing more is asked.
        // (A refresh already due when the app left the foreground still runs, and is the last.)
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil(() -> false);
        int stopped = requestCount("/v2/matches/update/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        assertEquals(stopped, requestCount("/v2/matches/update/"));
    }

    /** What the app saved in its preferences. */
    static class AppHelperPrefs
    {
        /**
         * Returns -1 when no ordering has ever been saved.
         */
        static int orderType(AppMenu menu)
        {
            return menu.getSharedPreferences("PREFERENCES", 0).getInt("OrderType", -1);
        }

        static String favourites(AppMenu menu)
        {
            // Returns an empty string when no favourites were saved.
            return menu.getSharedPreferences("PREFERENCES", 0).getString("userFavorites", "");
        }
    }
}
