package com.torravio.f24.euro.ui.competitions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.competition.ScreenTestBase;

import org.junit.Test;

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
        View row = find(frame(), "GER");
        while (row.getId() != R.id.competitionRow)
            row = (View) row.getParent();
        row.findViewById(R.id.competitionFavorite).performClick();
        assertTrue(AppContext.getInstance().getTrackingClient().findTeam(1001).isFavorite());
        assertNotificationsOpened(1, 1001);

        // Tapping the country again folds its teams away.
        tap("Germany");
        assertTrue(waitUntil(() -> !texts(frame()).contains("FCB")));
    }
}
