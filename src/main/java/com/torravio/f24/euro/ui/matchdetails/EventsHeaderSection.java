/*
 * A list section headed by the localized events title whose rows, the match actions that
 * MatchDetailsSections.refreshEvents adds, are drawn by MatchActionListFactory.
 */
package com.torravio.f24.euro.ui.matchdetails;

import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.ui.app.F24;

class EventsHeaderSection extends ItemList {

    public EventsHeaderSection() {
        super();
        setHeaderLabel(-100, F24.resources.getString(R.string.match_details_header_events), 0);
        setRowStyle(new MatchActionListFactory());
    }
}
