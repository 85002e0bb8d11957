/*
 * Builds a one-row list for the match details screen: an info header above a single row that holds
 * the match and is drawn by MatchInfoRenderer.
 */
package com.torravio.f24.euro.ui.matchdetails;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;

class InfoPage extends ItemList {

	public InfoPage(MatchData match) {
		super();
		
		this.setHeaderLabel(-100, TorravioApp.resources.getString(R.string.match_details_header_info), 0);
		this.setRowStyle(new MatchInfoRenderer());
		
		replaceItem(match);
		
	}

}
