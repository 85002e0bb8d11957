/*
 * Holds a list of matches that can be narrowed to one team, on the home side, the guest side or
 * either. As items are inserted it remembers the match whose start is nearest to now.
 * getAdjustedPosition turns that match's index into a scroll position. isAllowed applies the
 * search, selected-competition and starting-soon flags using values from the criteria map, and
 * compare orders items through MatchData.compareOrder.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.data.model.ListFilter;
import com.torravio.f24.euro.data.model.MatchData;

import java.util.HashMap;

// Match list that tracks the match closest to now, to find the position to scroll to
public class MatchFilter extends ItemList {

    /**
     * -100 means no team filter. The filterBy methods set 0 for either side, -1 for home only and
     * 1 for guest only.
     */
    int filterMode = -100;
    int teamId;
    int minimumMatches = 0;

    public void filterByTeam(int id) {
        this.filterMode = 0;
        this.teamId = id;
    }

    public void filterByHomeTeam(int id) {
        this.filterMode = -1;
        this.teamId = id;
    }

    public void filterByGuestTeam(int id) {
        this.filterMode = 1;
        this.teamId = id;
    }

    /**
     * In seconds: a match further than this from now is never tracked. Neither field is reset
     * here, so tracking covers every replaceItem call made on the instance.
     */
    long closestDistance = 100000000;
    Item closestMatch = null;

    public int getAdjustedPosition() {

        int pos = 0;

        if (closestMatch != null) {
            pos = this.indexOf(closestMatch);
        }

        // Steps back one row so an earlier match shows above the nearest one. An index of 5 gives
        // 4 and a display position of 5; an index of 2 or less, or no tracked match, gives 0.
        if (pos > 2) {
            pos--;
        } else {
            return 0;
        }

        return pos;
    }

    public int getDisplayPosition() {
        return getAdjustedPosition() + 1;
    }

    // Skips matches of other teams and remembers the one closest to now
    @Override
    public void replaceItem(Item anItem) {

        // Calculate distances to now
        if (filterMode != -100) {

            // The cast happens only when a team filter is set; without one, any Item is accepted
            // unchanged.
            MatchData match = (MatchData)anItem;

            if (filterMode == 0) {
                if (match.home.team_id != teamId && match.guest.team_id != teamId) {
                    // A rejected match is neither stored nor tracked.
                    return;
                }
            } else if (filterMode == -1) {
                if (match.home.team_id != teamId) {
                    return;
                }
            } else if (filterMode == 1) {
                if (match.guest.team_id != teamId) {
                    return;
                }
            }

            long timestamp = System.currentTimeMillis() / 1000;
            long itemDistance = Math.abs(match.start_date - timestamp);

            // The test is strict, so on a tie the match inserted first stays. With now at 10,000,
            // starts of 9,400 and 10,600 are both 600 away, and the first one is kept.
            if (itemDistance < closestDistance) {
                closestDistance = itemDistance;
                closestMatch = anItem;
            }
        }

        super.replaceItem(anItem);
    }

    @Override
    public boolean containsItem(Item item) {
        return true;
    }

    @Override
    public boolean isAllowed(Item anItem, HashMap mCriteria) {
        // With no flags set, every item passes.
        if (hasFlags()) {

            MatchData match = (MatchData)anItem;

            // Text search
            if (hasFlag(ListFilter.FILTER_SEARCH)) {
                // Case-insensitive substring match on the home name, then the guest name, then the
                // competition name. Returning here means the starting-soon flag is never checked
                // during a search.
                String search = (String)mCriteria.get(ListFilter.FILTER_SEARCH);
                if (match.teamHome.fitName.toLowerCase().contains(search.toLowerCase())) {
                    return true;
                } else if (match.teamGuest.fitName.toLowerCase().contains(search.toLowerCase())) {
                    return true;
                } else if (match.competition != null && match.competition.name.toLowerCase().contains(search.toLowerCase())) {
                    return true;
                }
                return false;

            } else {
                if (hasFlag(ListFilter.FILTER_SELECTED_COMP)) {

                    // A match with no competition passes this check.
                    if (match.competition != null && !match.competition.isShowToday()) {
                        return false;
                    }
                }
            }
            // Only matches starting within the next ten minutes or already started
            if (hasFlag(ListFilter.FILTER_STARTING_SOON)) {
                long timestamp = System.currentTimeMillis() / 1000;

                // Rejects only matches starting more than 600 seconds ahead. With now at 10,000, a
                // start of 10,600 passes, 10,601 fails, and any start in the past passes.
                if (match.start_date >  timestamp && (match.start_date - timestamp) > 600) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int compare(Item item1, Item item2) {
        // Returns 1 only when item1 orders after item2; every other case, including item1 coming
        // first, gives 0.
        if (((MatchData)item1).compareOrder((MatchData)item2) > 0) {
            return 1;
        }
        return 0;
    }

}
