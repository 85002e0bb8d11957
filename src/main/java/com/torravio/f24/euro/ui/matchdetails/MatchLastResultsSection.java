/*
 * Holds the last-results stats section for one match: a header with the last-results string and a
 * row of item type 2 wrapping the match, drawn by StatsRenderer. The row is added only when at
 * least one team has last results, and compare returns 1 for every pair, so content never decides
 * the order.
 */
package com.torravio.f24.euro.ui.matchdetails;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.data.model.MatchData;

class MatchLastResultsSection extends ItemList {
    MatchData match;

    public MatchLastResultsSection(MatchData match) {
        this.match = match;
        setHeaderLabel(-100, TorravioApp.resources.getString(R.string.stats_last_results), 1);
        setRowStyle(new StatsRenderer());
    }

    public void addLastResults() {
        if ((match.teamHome != null && match.teamHome.last_results != null) || (match.teamGuest != null && match.teamGuest.last_results != null)) {
            replaceItem(new Item(2, match));
        }
    }

    @Override
    public int compare(Item o1, Item o2) {
        return 1;
    }
}
