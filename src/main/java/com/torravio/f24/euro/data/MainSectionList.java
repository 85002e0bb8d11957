/*
 * Builds a list screen's top-level sections in a fixed order: the "main" ad row at 0, the
 * favorites section at 1 and the country list at 2. The type is passed to both sections and picks
 * the favorites row factory: CompetitionRowFactory in competition mode, CompetitionItemFactory
 * otherwise. addCountry hands countries to the country list.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.CountryData;
import com.torravio.f24.euro.ui.Advertising.AdvertisingListItem;
import com.torravio.f24.euro.ui.Matches.CompetitionsFilter.CompetitionRowFactory;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.ui.competitions.CompetitionItemFactory;
import com.torravio.f24.euro.ui.competitions.HeaderRowFactory;
import com.torravio.f24.euro.helpers.AppHelper;

public class MainSectionList extends GroupNode {

    public volatile CountryList countryList;
    public volatile FollowedItem favoritesList;
    public MainSectionList(int type)
    {
        this.countryList = new CountryList(type);
        favoritesList = new FollowedItem(type, AppHelper.getResourceString(R.string.menu_favorites), (type == CountryList.modeCompetition)? new CompetitionRowFactory(2): new CompetitionItemFactory(2));
        countryList.setHeaderLabel(-100, F24.resources.getString(R.string.explore_by_country), 0);
        this.countryList.setPresenter(new HeaderRowFactory());
        this.addChildAt(0, new AdvertisingListItem ("main"));
        this.addChildAt(1, favoritesList);
        this.addChildAt(2, countryList);
    }

    /**
     * The country list's insertItem decides where and whether the country is added.
     */
    public void addCountry(CountryData country)
    {
        countryList.insertItem(country);
    }
}
