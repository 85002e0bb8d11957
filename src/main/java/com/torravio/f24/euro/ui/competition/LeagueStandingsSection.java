/*
 * Holds one league's team standings: it accepts only items whose league and type ids match its
 * own, orders them by place and draws them with StandingsViewFactory. The constructor looks up the
 * league and, when its competition is already in the cache, puts the competition's country flag on
 * the header.
 */
package com.torravio.f24.euro.ui.competition;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.LeagueData;
import com.torravio.f24.euro.data.model.TeamStandingInfo;
import com.torravio.f24.euro.net.AppContext;

class LeagueStandingsSection extends ItemList{
	
	/**
	 * Matched against each item's type_id, so the same league can have separate sections per type.
	 */
	int typeId;
	int leagueId;

	public LeagueStandingsSection(int typeId, int leagueId){		
		this.typeId = typeId;
		this.leagueId = leagueId;
		
		// Placeholder label; LeagueGroupAdapter sets the league name right after construction.
		setHeaderLabel(this.leagueId, "", 0);
		LeagueData league = AppContext.getInstance().getLeagueLoader()
				.getLeague(this.leagueId);
		CompetitionData competition = AppContext.getInstance().getCacheManager().getCompetition(league.competition_id);
		// the header item inherited from ItemList shows the country flag, once the competition is cached
		if (competition != null)
			headerEntry.setImageUrl(competition.country.getFlag());
		setRowStyle(new StandingsViewFactory());
	}
	
	@Override
	public boolean containsItem(Item received) {
		TeamStandingInfo item = (TeamStandingInfo) received;
		
		// Both ids must match; an item of the same league but another type is rejected.
		return (item.league_id == leagueId && item.type_id == typeId);
	}

	@Override
	public int compare(Item lhs, Item rhs) {
		TeamStandingInfo a,b;
		a = (TeamStandingInfo) lhs;
		b = (TeamStandingInfo) rhs;
		
		// Yields only 0 or 1, never negative: places 3 and 1 give 1, places 1 and 3 give 0, equal
		// places give 0.
		return (a.place <= b.place) ? 0 : 1;
	}

	
}
