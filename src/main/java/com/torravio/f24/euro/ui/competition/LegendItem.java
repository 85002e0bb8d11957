/*
 * One legend entry: a position id used as the item id, its description and its colour, built by
 * LegendSection and drawn by LegendViewFactory.
 */
package com.torravio.f24.euro.ui.competition;

import com.torravio.f24.euro.TorravioLibs.list.Item;

class LegendItem extends Item{

	String name;
	int color;
	
	public LegendItem(int id, String name, int color){
		this.id = id;
		this.name = name;
		this.color = color;
	}
	
}
