/*
 * Groups team standing items into one section per league, kept in ascending order of league name,
 * with a legend section added first when the group is built with
 * StandingsAdapter.FIRST_GROUP_TYPE. replaceItem creates a LeagueStandingsSection the first time a
 * league id appears, inserts it at its name-sorted index and then hands the item to the GroupNode
 * base. leagueOrder and leagueNames are updated together and describe every league that already
 * has a section.
 */
package com.torravio.f24.euro.ui.competition;

import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.Node;
import com.torravio.f24.euro.data.model.TeamStandingInfo;
import com.torravio.f24.euro.net.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class LeagueGroupAdapter extends GroupNode{
	/**
	 * Passed to each new league section and compared with StandingsAdapter.FIRST_GROUP_TYPE to
	 * decide whether a legend exists.
	 */
	int type;
	/**
	 * League id to display name, read while searching for the insertion index.
	 */
	HashMap<Integer,String> leagueNames;
	/**
	 * League ids in ascending name order; its contains check decides whether a league already has
	 * a section.
	 */
	ArrayList<Integer> leagueOrder;
	
	/**
	 * Stays null unless the group is the first-group type, in which case showLegend and hideLegend
	 * do nothing.
	 */
	LegendSection legendSection;
	
	public LeagueGroupAdapter(int type){
		super();	
		
		this.type = type;

		leagueNames = new HashMap<Integer,String>();
		leagueOrder = new ArrayList<Integer>();
		
		if(this.type == StandingsAdapter.FIRST_GROUP_TYPE){
			legendSection = new LegendSection();
			addChild(legendSection);
		}
		
	}
	
	public void showLegend(){
		if(legendSection != null){
			legendSection.setEnabled(true);
			legendSection.limit = -1;
		}
	}

	public void hideLegend(){
		if(legendSection != null){
			legendSection.setEnabled(false);
		}
	}

	/**
	 * Row of the section's header in this group's visible rows: the rows of the children before
	 * it (a disabled child counts 0).
	 */
	public int getPosition(Node section){
		synchronized(lock2){
			int position = hasHeader ? 1 : 0;
			// Example: with a header and earlier children counting 3 and 5 rows, the result is 1 +
			// 3 + 5 = 9; a section that is not a child gives the total row count.
			for (Node node : getChildren()) {
				if(node == section) break;
				position += node.getCount();
			}
			return position;
		}
	}
	
	@Override
	public boolean containsItem(Item item) {
		
		// Accepts every item, so the group itself never filters by league.
		return true;
	}

	@Override
	public int compare(Item lhs, Item rhs) {
		
		return 0;
	}

	@Override
	public void replaceItem(Item received) {
		// Any item that is not a TeamStandingInfo makes this cast throw ClassCastException.
		TeamStandingInfo item = (TeamStandingInfo) received;
		
		int leagueId = item.league_id;
		
		if(!leagueOrder.contains(leagueId)){
			
			String name = AppContext.getInstance().
					getLeagueLoader().getLeague(leagueId).dname;
			
			LeagueStandingsSection child = new LeagueStandingsSection(type, leagueId);
			// Replaces the empty label set in the section's constructor with the resolved league
			// name.
			child.setHeaderLabel(leagueId,name, 0);
			// The section is its own header data; StandingsViewFactory reads it back as an
			// ItemList to check its limit.
			child.setHeaderData(child);
			
			// keep leagues ordered by name
			int index = 0;
			for (Iterator<Integer> iterator = leagueOrder.iterator(); iterator.hasNext();) {
				Integer itemId = iterator.next();
				
				String itemName = leagueNames.get(itemId);
				if(itemName.compareTo(name) > 0)
					break;
				
				++index;
			}
			
			// Both collections are updated before the child is added, so the next call sees this
			// league as known.
			leagueOrder.add(index, leagueId);
			leagueNames.put(leagueId, name);
			
			addChildAt(index, child);
		}
		
		// Runs for new and already known leagues alike.
		super.replaceItem(received);
	}

}
