/*
 * Holds one odds cell: its name, its value, three colour ints and an optional action.
 * OddsViewFactory turns each cell into a column, and setAction is called after construction.
 */
package com.torravio.f24.euro.ui.odds;

import com.torravio.f24.euro.TorravioLibs.list.ListItem;

class OddsCell extends ListItem
{
    String name;
    String value;
    int nameColor;
    int valueColor;
    int backgroundColor;
    String action;
    
    public OddsCell(String name, String value, int nameColor, int valueColor, int backgroundColor) {
        this.name = name;
        this.value = value;
        this.nameColor = nameColor;
        this.valueColor = valueColor;
        this.backgroundColor = backgroundColor;
    }

    public void setAction(String action)
    {
        this.action = action;
    }
}
