/*
 * Filters and orders one group of competition or team rows in a country list. Built with a label
 * it is a plain header that accepts every item. Built with a country it keeps only items whose
 * country_id matches and starts disabled with a progress footer. isAllowed applies the favorite,
 * search and today flags and enables the row as items pass through. compare orders competitions by
 * their own compareTo and teams by popularity, then name.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.CountryData;
import com.torravio.f24.euro.data.model.ListFilter;
import com.torravio.f24.euro.data.model.TeamData;

import java.util.HashMap;

public class CountryFilterItem extends ItemList {

    /**
     * True only for rows built with a country; containsItem matches country ids only then.
     */
    boolean countryFilter = false;
    CountryData  country;
    boolean favoritesFirst = false;
    int listType;
    public boolean selected = false;
    /**
     * Once any item passed the today filter the row stays enabled, even if later items fail it.
     */
    boolean  playingToday;
    public boolean expanded = false;
    public CountryFilterItem(String hLabel, ViewFactory factory)
    {
        setRowStyle(factory);
        setHeaderLabel(-100, hLabel, 0);
        countryFilter = false;
    }

    /**
     * A country row starts disabled with a progress-bar footer and limit 0; replaceItem or
     * isAllowed enable it. Its id is the country id containsItem compares against.
     */
    public CountryFilterItem(CountryData country, ViewFactory factory)
    {
        this.country = country;
        setRowStyle(factory);
        setFooterItemId(R.layout.gprogress_bar);
        setHeaderItem(country);
        limit = 0;
        this.id = country.id;
        countryFilter = true;
        setEnabled(false);
    }

    public CountryData getCountry()
    {
        return (country != null)?country:null;
    }

    public void setFavoritesFirst(boolean favoritesFirst)
    {
        this.favoritesFirst = favoritesFirst;
    }

    public void setListType(int listType)
    {
        this.listType = listType;
    }

    public CountryFilterItem()
    {
    }

    /**
     * An arriving item means the country has content, so the row is enabled.
     */
    @Override
    public void replaceItem(Item newItem) {
        setEnabled( true);
        super.replaceItem(newItem);
    }

    /**
     * Enables the row first; only the today filter can disable it again. With the favorite flag,
     * favorite items are rejected. The search flag takes precedence over the today flag. Item
     * casts rely on listType matching the item class.
     */
    @Override
    public boolean isAllowed(Item item, HashMap flags) {
        setEnabled( true);
        if(hasFlags())
        {

            if(listType == CountryList.modeCompetition) {

                CompetitionData competition = (CompetitionData) item;
                if (hasFlag(ListFilter.FILTER_FAVORITE)) {
                    if (competition.isFavorite()) return false;
                }
                if (hasFlag(ListFilter.FILTER_SEARCH)) {
                    String searchText = (String) flags.get(ListFilter.FILTER_SEARCH);
                    // Case-insensitive substring match, e.g. "liga" matches "La Liga".
                    return competition.name.toLowerCase().contains(searchText.toLowerCase());
                }
                else if(hasFlag(ListFilter.FILTER_TODAY))
                {

                    if(competition.isPlayingToday())
                    {
                        playingToday = true;
                        setEnabled(true);
                        return true;
                    }
                    else
                    {
                        // The row is disabled only while none of its items was playing today.
                        if(!playingToday) {
                            setEnabled(false);
                        }
                        return false;

                    }

                }

            }
            // A competition that passes the favorite check with no search or today flag falls
            // through here and is accepted below.
            if(listType == CountryList.modeTeam) {

                TeamData team = (TeamData) item;
                if (hasFlag(ListFilter.FILTER_FAVORITE)) {
                    if (team.isFavorite()) return false;
                }
                if (hasFlag(ListFilter.FILTER_SEARCH)) {
                    String searchText = (String) flags.get(ListFilter.FILTER_SEARCH);
                    return team.fitName.toLowerCase().contains(searchText.toLowerCase());
                }
                else if(hasFlag(ListFilter.FILTER_TODAY))
                {
                    if(team.isPlayingToday())
                    {
                        playingToday = true;
                        setEnabled(true);
                        return true;
                    }
                    else
                    {
                        if(!playingToday) {
                            setEnabled(false);
                        }
                        return false;

                    }

                }
            }
        }
        return true;
    }

    @Override
    public boolean containsItem(Item item) {
        // Header rows built from a label accept any item.
        if(countryFilter)
        {
            if(listType == CountryList.modeCompetition) {
                CompetitionData competition = (CompetitionData) item;
                return (competition.country_id == id);
            }
            if(listType == CountryList.modeTeam) {
                TeamData team = (TeamData) item;
                return (team.country_id == id);
            }
        }
        return true;
    }

    @Override
    public int compare(Item a, Item b) {
        int ret = 0;
        // Any listType other than the two modes compares as equal (0).
        if(listType == CountryList.modeCompetition) {
            ret = ((CompetitionData) a).compareTo(((CompetitionData) b), this.favoritesFirst);
        }
        if(listType == CountryList.modeTeam)
        {
            TeamData teamA = (TeamData)a;
            TeamData teamB = (TeamData)b;
            // Higher popularity sorts first; teams of popularity 5 come before 3, ties ordered by
            // fitName.
            if(teamA.popularity > teamB.popularity)return -1;
            if(teamA.popularity < teamB.popularity)return 1;
            return  teamA.fitName.compareTo(teamB.fitName);

        }


        return  ret;
    }
}
