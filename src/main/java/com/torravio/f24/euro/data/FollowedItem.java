/*
 * Header row with a fixed label that accepts an item only when it is a favorite, a competition or
 * a team as listType decides, and the CountryFilterItem checks also accept it.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.net.AppContext;

public class FollowedItem extends CountryFilterItem {
    boolean followed;

    public FollowedItem(int listType, String label, ViewFactory factory) {
        super();
        setRowStyle(factory);
        setHeaderLabel(-100, label, 0);
        followed = false;
        this.listType = listType;

    }
    
    @Override
    public boolean containsItem(Item a) {
        // listType picks the cast: CompetitionData for modeCompetition, TeamData for modeTeam. Any
        // other value, or an item that is not a favorite, gives false.
        if (listType == CountryList.modeCompetition) {
            CompetitionData item = (CompetitionData) a;
            // Favorite status is read from the FavoritesManager on every call and not kept here.
            if (AppContext.getInstance().getFavoritesManager().isCompetitionFavorite(item.id)) {
                return super.containsItem(a);
            }
        }
        if (listType == CountryList.modeTeam) {
            TeamData item = (TeamData) a;
            if (AppContext.getInstance().getFavoritesManager().isTeamFavorite(item.id)) {
                return super.containsItem(a);
            }
        }
        return false;
    }

}
