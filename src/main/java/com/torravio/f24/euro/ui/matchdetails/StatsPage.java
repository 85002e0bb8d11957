/*
 * Builds the stats section for a match and adds optional rows whose item ids pick the
 * StatsRenderer holder: 3 for the standings table and 1 for under/over.
 */
package com.torravio.f24.euro.ui.matchdetails;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;

class StatsPage extends ItemList {

	MatchData match;
	
	public StatsPage(MatchData match) {
		super();
		
		this.match = match;
		
		this.setHeaderLabel(-100, TorravioApp.resources.getString(R.string.match_details_header_stats), 0);
		this.setRowStyle(new StatsRenderer());
	}

	public void addOptionalSections() {
		// Each row is added when either team has the data, and the renderer handles the side that
		// lacks it.
		boolean standings = (match.teamHome!=null && match.teamHome.getTable(match.league_id)!=null) || 
							(match.teamGuest!=null && match.teamGuest.getTable(match.league_id)!=null);
		if (standings) replaceItem(new Item(3, match));
		boolean underOver = (match.teamHome!=null && match.teamHome.under_over!=null) || 
					   (match.teamGuest!=null && match.teamGuest.under_over!=null);
		if (underOver) replaceItem(new Item(1, match));
	}
	
	/**
	 * Every pair of items compares as 1, whatever their ids.
	 */
	@Override
	public int compare(Item lhs, Item rhs) {
		return 1;
	}

}
