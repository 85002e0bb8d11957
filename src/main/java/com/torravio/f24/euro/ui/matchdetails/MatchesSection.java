/*
 * Head-to-head section for two teams, drawn by MatchListRowFactory and sorted newest first by
 * compare. It shows at most 3 rows until its footer is tapped; refreshItems shows the footer only
 * when more than 3 matches exist, and with showAll set lifts the limit and hides the footer.
 */
package com.torravio.f24.euro.ui.matchdetails;

import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.model.TeamData;

class MatchesSection extends ItemList {
    TeamData homeTeam;
    TeamData awayTeam;
    boolean showAll;

    public MatchesSection(TeamData homeTeam, TeamData awayTeam) {
        super();
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        setHeaderLabel(-100, TorravioApp.resources.getString(R.string.match_details_header_matches), 0);
        setFooterText(TorravioApp.resources.getString(R.string.match_details_footer_h2h), 0);
        setRowStyle(new MatchListRowFactory());
        showAll = false;
        addFlag(1);
        // Caps the visible rows at 3; refreshItems sets it to -1 once showAll is true.
        limit = 3;
    }

    public void refreshItems() {
        if (!showAll) {
            // With 5 matches the footer appears under the 3 shown rows; with 3 or fewer it is
            // hidden.
            if (itemsById.size() > 3)
                showFooter();
            else
                hideFooter();
        } else {
            // -1 removes the row limit, and rebuildIds rebuilds the rows without it.
            limit = -1;
            hideFooter();
            rebuildIds();
        }
    }

    @Override
    public int compare(Item lhs, Item rhs) {
        // Orders by start_date descending: start dates 200 and 100 return -1, placing 200 first;
        // equal dates return 0.
        MatchData m1 = (MatchData) lhs;
        MatchData m2 = (MatchData) rhs;

        /*
         * Compare by start date, latest first:
         */
        if (m1.start_date < m2.start_date)
            return 1;
        if (m1.start_date > m2.start_date)
            return -1;

        return 0;
    }


}
