/*
 * A list of teams, as an ItemList subclass, that is either tied to one country or open to every
 * team. It also decides which teams pass the active flags. The country constructor sets the
 * country as the header and takes its id. `containsItem` then matches teams on `country_id`.
 * `isAllowed` applies the search and playing-today flags and turns the list's enabled state on or
 * off as it goes. `compare` orders the teams by popularity.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.CountryData;
import com.torravio.f24.euro.data.model.ListFilter;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.helpers.AppHelper;

import java.util.HashMap;

public class CountryTeamFilter extends ItemList {

    boolean filterByCountry;
    boolean visible;
    boolean playedToday;
    public boolean selected = false;
    public boolean expanded = false;

    /**
     * The country's id becomes the list id, and `containsItem` compares every team's `country_id`
     * against it.
     */
    public CountryTeamFilter(CountryData country, ViewFactory vf) {

        setRowStyle(vf);
        setHeaderItem(country);

        limit = 0;
        id = country.id;

        filterByCountry = true;

        setEnabled(true);

        setFooterItemId(R.layout.gprogress_bar);

    }
    @Override
    public void replaceItem(Item item) {
        // Re-enables the list before the replacement, so a list that an earlier today check
        // disabled is shown again.
        setEnabled(true);

        super.replaceItem(item);
    }
    @Override
    public boolean containsItem(Item item) {

        // Items are cast to TeamData with no type check, so only teams should reach this list.
        if (filterByCountry)
        {
            return ((TeamData) item).country_id == id;
        }
        else
        {
            return true;
        }
    }
    @Override
    public boolean isAllowed(Item item, HashMap ht) {

        // Every call starts enabled, so the list's enabled state follows the most recent item
        // checked, unless `playedToday` was set earlier.
        setEnabled(true);

        if (hasFlags()) {
            int flag;
            TeamData team = (TeamData) item;
            flag = ListFilter.FILTER_FAVORITE;
            if (hasFlag(flag)) {
                if (team.isFavorite()) return false;
            }
            // With the search flag set, the result comes only from a case-insensitive substring
            // match on `fitName`, so the today check below is never reached. For example, the
            // search "ger" matches "Germany".
            flag = ListFilter.FILTER_SEARCH;
            if (hasFlag(flag)) {
                String value = (String) ht.get(flag);
                return (team.fitName.toLowerCase().contains(value.toLowerCase()));
            }

            flag = ListFilter.FILTER_TODAY;
            if (hasFlag(flag)) {
                if (team.isPlayingToday())
                {
                    // Once set, this stays true, so later non-matching teams no
                    // longer disable the list.
                    playedToday = true;
                    setEnabled(true);
                    return true;
                }
                // Disables the list while no team checked so far plays today, so a list with no
                // match today stays hidden.
                if(!playedToday)
                {
                    setEnabled(false);
                }
                return false;
            }
        }

        return true;
    }

    @Override
    public int compare(Item item0, Item item1) {
        int result = 0;

        try {
            TeamData t0 = (TeamData) item0;
            TeamData t1 = (TeamData) item1;

            // Higher popularity sorts first. For example, popularity 5 against 3 gives -1, so the
            // first team leads. Equal popularity falls back to ascending `fitName`.
            if (t0.popularity > t1.popularity)
            {
                result = -1;
            }
            else if (t0.popularity < t1.popularity)
            {
                result = 1;
            }
            else
            {
                result = t0.fitName.compareTo(t1.fitName);
            }
        } catch (Exception e) {
            // A failed cast or a null name is logged and leaves the result at 0, so the two items
            // count as equal.
            AppHelper.logDebug(e.toString());

        }

        return result;
    }

    public CountryTeamFilter() {
        // Without a country, `containsItem` accepts every item.
        filterByCountry = false;
        visible = false;

    }
}
