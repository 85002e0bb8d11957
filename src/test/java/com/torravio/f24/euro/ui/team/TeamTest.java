/*
 * Tests two screens for team 1001 built on ScreenTestBase, each calling start() before opening a
 * fragment. The first test checks the team's fixture list, its home and away filters, and the
 * favourite and push controls. The second checks the meeting between teams 1001 and 1004 as shown
 * in both result lists. List contents are polled with waitUntil rather than asserted at once.
 */
package com.torravio.f24.euro.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.competition.ScreenTestBase;
import com.torravio.f24.euro.ui.teamfixtures.TeamResultsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TeamTest extends ScreenTestBase
{
    @Test
    public void teamViewFiltersItsMatchesByHomeAndAwayAndOpensItsNotifications()
    {
        start();
        TeamViewFragment screen = TeamViewFragment.newInstance(1001);
        open(screen);
        // GER: home to POR (match 1) and ITA (match 3), away at ESP (match 6), from request 22.
        assertTrue(shows("Germany", "GER", "POR", "ITA"));
        assertTrue(waitUntil(() -> matches(screen).equals(Arrays.asList(1, 3, 6))));

        frame().findViewById(R.id.tableHome).performClick();
        // Each filter replaces the last one, not combining with it: home leaves matches 1 and 3,
        // and away then leaves only 6.
        assertTrue(waitUntil(() -> matches(screen).equals(Arrays.asList(1, 3))));
        frame().findViewById(R.id.tableAway).performClick();
        assertTrue(waitUntil(() -> matches(screen).equals(Arrays.asList(6))));

        frame().findViewById(R.id.cTbFavorite).performClick();
        // The favourite flag is read from the repository straight after the click, with no
        // waiting.
        assertTrue(AppContext.getInstance().getTeamRepository().findTeam(1001).isFavorite());
        frame().findViewById(R.id.cTbPush).performClick();
        assertNotificationsOpened(1, 1001);
    }

    /** Ids of the matches the team's list holds now, in list order. */
    private static List<Integer> matches(TeamViewFragment screen)
    {
        List<Integer> ids = new ArrayList<>();
        TeamFixturesAdapter list = screen.fixturesFragment.fixturesAdapter;
        // Items that are not MatchData are skipped, so only matches are counted.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItem(i) instanceof MatchData)
                ids.add(((MatchData) list.getItem(i)).id);
        return ids;
    }

    @Test
    public void bothTeamsResultsMarkEachMatchFromThatTeamsSide()
    {
        start();
        open(TeamResultsFragment.newInstance(1001, 1004));
        // GER beat POR 2:1 two days ago (match 1), in both lists.
        assertTrue(shows("GER", "POR"));
        ViewPager pager = (ViewPager) frame().findViewById(R.id.pagerMain);
        // Both pages must exist, and the second must show POR, before the results are read.
        assertTrue(waitUntil(() -> pager.getChildCount() == 2 && texts(pager.getChildAt(1)).contains("POR")));
        // The item is fetched by match id 1, the meeting named above.
        MatchData meeting = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem(1);
        // The first team's list marks a win, the second team's list a loss.
        assertEquals(R.color.darkGrassGreen, meeting.getTeamResultColor(-1));
        assertEquals(R.color.scarlet, meeting.getTeamResultColor(1));
    }
}
