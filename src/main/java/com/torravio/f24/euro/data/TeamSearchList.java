/*
 * Builds the team search screen as a group with an advertising slot tagged "main", a followed
 * section titled with the favourites string, and a team list whose favourites sort first.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.ListFilter;
import com.torravio.f24.euro.ui.Advertising.AdvertisingListItem;
import com.torravio.f24.euro.ui.competitions.CompetitionItemFactory;
import com.torravio.f24.euro.helpers.AppHelper;

/**
 * Children go in at fixed indexes: advertising item 0, favourites 1, teams 2.
 */
public class TeamSearchList extends GroupNode {
    public FollowedItem favoritesList = new FollowedItem(CountryList.modeTeam, AppHelper.getResourceString(R.string.menu_favorites), new CompetitionItemFactory(1));
    public CountryFilterItem teamsList = new CountryFilterItem("Teams", new CompetitionItemFactory(1));

    public TeamSearchList() {
        super();

        // The progress-bar layout is set as the team list's footer.
        this.teamsList.setFooterItemId(R.layout.gprogress_bar);
        this.teamsList.setListType(CountryList.modeTeam);
        this.teamsList.addFlag(ListFilter.FILTER_FAVORITE);
        this.teamsList.setFavoritesFirst(true);

        // The children are added in ascending order, so each index is free when it is used.
        this.addChildAt(0, new AdvertisingListItem("main"));
        this.addChildAt(1, favoritesList);
        this.addChildAt(2, teamsList);
    }
}
