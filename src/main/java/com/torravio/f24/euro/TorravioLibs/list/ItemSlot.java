/*
 * One flattened list row: an item, a position and a view factory. GroupNode sets the factory only
 * on the header slots it builds.
 */
package com.torravio.f24.euro.TorravioLibs.list;

import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;

public class ItemSlot {

    ViewFactory presenter;
    Item item;
    int position;

    public ItemSlot(Item item, int position){
        this.item=item;
        this.position=position;
    }

    public Item getItem(){return item;}
    public int getPosition(){return position;}
    public ViewFactory getPresenter(){return presenter;}
}
