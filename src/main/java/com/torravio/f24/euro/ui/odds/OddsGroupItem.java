/*
 * A list row with an id that holds the ordered OddsCell columns drawn side by side.
 */
package com.torravio.f24.euro.ui.odds;

import com.torravio.f24.euro.TorravioLibs.list.ListItem;

import java.util.ArrayList;

class OddsGroupItem extends ListItem
{
	public ArrayList<OddsCell> cells;

	public OddsGroupItem(int id) {
		this.id = id;
		cells = new ArrayList<OddsCell>();
	}
}
