/*
 * Builds the table legend from team standing items: each item with a positive position_id yields a
 * LegendItem, kept once per position id and sorted by id, and drawn with LegendViewFactory under a
 * "Legend" header.
 */
package com.torravio.f24.euro.ui.competition;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.data.model.TeamStandingInfo;

class LegendSection extends ItemList{
	
	
	public LegendSection(){
		setHeaderLabel(-100, "Legend", 0);
		setRowStyle(new LegendViewFactory());
	}
	
	@Override
	public void replaceItem(Item received) {

		synchronized(itemsById){
			TeamStandingInfo item = (TeamStandingInfo) received;
			
			// Items without a positive position_id add nothing to the legend.
			if(item.position_id > 0 && !orderedIds.contains(id)){
				LegendItem child = new LegendItem(item.position_id,item.position_name,item.getPositionColor());
			
				// put returns null only for a new id, so a repeated position replaces the map
				// entry but is never inserted twice.
				if(itemsById.put(child.id, child) == null){
					insertSorted(child);
				}
			}
		}
		
	}

	@Override
	public int compare(Item lhs, Item rhs) {
		LegendItem a, b;
		a = (LegendItem) lhs;
		b = (LegendItem) rhs;
		
		// Like the standings comparator, returns only 0 or 1: ids 4 and 2 give 1, ids 2 and 4 give
		// 0.
		return (a.id <= b.id) ? 0 : 1;
	}

	
}
