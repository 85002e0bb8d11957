/*
 * Contract shared by group and leaf list nodes: each reports its row count, builds its slots, and
 * answers item, id and presenter lookups by local row index.
 */
package com.torravio.f24.euro.TorravioLibs.list;

import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;

import java.util.ArrayList;

public interface Node {

    void refresh();
    ArrayList<ItemSlot> buildVisibleSlots();
    ViewFactory getPresenterAt(int position);
    Item getItemAt(int position);
    boolean containsItem(Item item);
    void replaceItem(Item item);
    void updateItem(Item item);
    ArrayList<ItemSlot> getVisibleSlots();
    int getMyId();
    long getItemIdAt(int position);
    void release();
    int getCount();
    int getViewTypeCount();
}
