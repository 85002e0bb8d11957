package com.torravio.f24.euro.ui.competition;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.net.AppContext;

import java.util.List;

import org.junit.Test;

public class CompetitionTest extends ScreenTestBase
{
    @Test
    public void tablesTabShowsTheLeagueInPlaceOrderWithItsLegend()
    {
        start();
        selectRootTab(1);
        assertTrue(shows("Group A", "GER", "ITA", "ESP", "POR", "Legend", "Round of 16"));
        // Places as the server gives them: GER (3 pts), ITA and ESP (1 pt, in that order), POR.
        List<String> shown = texts(frame());
        assertTrue(shown.indexOf("GER") < shown.indexOf("ITA"));
        assertTrue(shown.indexOf("ITA") < shown.indexOf("ESP"));
        assertTrue(shown.indexOf("ESP") < shown.indexOf("POR"));
        assertTrue(shown.indexOf("POR") < shown.indexOf("Legend"));

        // The league's name folds its table away and opens it again with its legend.
        tap("Group A");
        tap("Group A");
        assertTrue(waitUntil(() -> !texts(frame()).contains("GER") && !texts(frame()).contains("Legend")));
        tap("Group A");
        assertTrue(shows("GER", "Legend"));
    }

    @Test
    public void competitionScreenShowsItsFixturesAndStandingsAndOpensItsNotifications()
    {
        start();
        open(CompetitionFragment.newInstance(10));
        // Fixtures of the Euro Cup (request 17), then its standings tab (request 18).
        assertTrue(shows("Euro Cup", "ITA", "0 - 0", "ESP"));
        ((TabLayout) frame().findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(shows("Group A", "Pts", "POR"));

        // The star makes the competition a favourite; the bell opens its settings (type 2).
        frame().findViewById(R.id.cTbFavorite).performClick();
        assertTrue(AppContext.getInstance().getCacheManager().getCompetition(10).isFavorite());
        frame().findViewById(R.id.cTbPush).performClick();
        assertNotificationsOpened(2, 10);

        // Another competition's screen shows that competition's table, not the app's one. Its second
        // place has a position whose colour is empty; the app takes it without an exception on any
        // thread (which would end it on a device).
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        menu.reloadCurrentTab();
        open(CompetitionFragment.newInstanceAtStart(20, 1));
        assertTrue(shows("Bundesliga", "FCB", "RBL"));
        assertFalse(texts(frame()).contains("Group A"));
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }
}
