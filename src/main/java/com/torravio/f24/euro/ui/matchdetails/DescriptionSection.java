/*
 * A list section titled "Description" holding the one match, drawn by DescriptionItemFactory; it
 * starts disabled and showDescription enables it.
 */
package com.torravio.f24.euro.ui.matchdetails;

import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.data.model.MatchData;

class DescriptionSection extends ItemList {

    public DescriptionSection(MatchData match) {
        super();
        setHeaderLabel(-100, "Description", 0);
        setRowStyle(new DescriptionItemFactory());
        // Stays disabled until showDescription is called.
        this.enabled = false;
        replaceItem(match);

    }

    public void showDescription() {
        enabled = true;
    }

}
