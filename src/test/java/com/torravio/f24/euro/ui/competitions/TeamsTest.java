package com.torravio.f24.euro.ui.competitions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.Matches.MatchesFragment;
import com.torravio.f24.euro.ui.competition.ScreenTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class TeamsTest extends ScreenTestBase
{
    @Test
    public void teamsTabListsCountriesThatOpenToTheirTeamsAndFavouritesATeam()
    {
        start();
        selectRootTab(2);
        // Countries and teams come from requests 20 and 21.
        assertTrue(shows("Germany", "Italy", "Spain"));
        assertTrue(server().getRequests().contains("/v2/countries"));
        assertTrue(server().getRequests().contains("/v2/teams"));
        assertFalse(texts(frame()).contains("GER"));

        tap("Germany");
        assertTrue(shows("GER", "FCB"));
        assertFalse(texts(frame()).contains("ITA"));

        // The star favourites the team and opens its notification settings (type 1).
        View row = findText(frame(), "GER");
        while (row.getId() != R.id.competitionRow)
            row = (View) row.getParent();
        row.findViewById(R.id.competitionFavorite).performClick();
        assertTrue(AppContext.getInstance().getTeamRepository().findTeam(1001).isFavorite());
        assertNotificationsOpened(1, 1001);

        // Tapping the country again folds its teams away.
        tap("Germany");
        assertTrue(waitUntil(() -> !texts(frame()).contains("FCB")));

        // The same list in the Matches tab (its teams page) asks for the teams again when its tab is
        // selected; the answer now puts the followed team under Favourites.
        selectRootTab(0);
        MatchesFragment matches = (MatchesFragment) TabManager.peekInstance().getTabContent(0);
        ((TabLayout) matches.rootView.findViewById(R.id.tabs)).getTabAt(0).select();
        View list = ((TeamsFragment) matches.pageAdapter.getTabContent(0)).getView();
        assertTrue(waitUntil(() -> texts(list).containsAll(Arrays.asList("Favourites", "GER", "Explore by country"))));
        assertTrue(waitUntil(() -> Collections.frequency(server().getRequests(), "/v2/teams") == 2));

        // Spain opens to its teams that the teams answer announces: today's (ESP, RMA, ATM), not
        // Barcelona, which is neither followed nor playing today.
        ListView rows = list.findViewById(android.R.id.list);
        rows.setSelection(rows.getCount() - 1);
        assertTrue(waitUntil(() -> findText(list, "Spain") != null));
        View spain = findText(list, "Spain");
        while (!spain.hasOnClickListeners())
            spain = (View) spain.getParent();
        spain.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rows.setSelection(rows.getCount() - 1);
        assertTrue(waitUntil(() -> texts(list).containsAll(Arrays.asList("ESP", "RMA", "ATM"))));
        assertFalse(texts(list).contains("BAR"));
    }
}
