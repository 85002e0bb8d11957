/*
 * Keeps every item by id in itemsById and the shown order as an id list in orderedIds, which
 * insertSorted fills using compare and caps at limit. Adapter positions map as follows: an
 * optional header at 0, then an optional footer item right after the header, then the ordered ids,
 * then an optional footer entry. Setting limit to 0 collapses the list to its extra rows; expand
 * sets it to -1 and rebuilds the order from itemsById through isAllowed. Lookups and changes to
 * the lists synchronize on lock. Subclasses supply the ordering and filtering by overriding
 * compare and isAllowed.
 */
package com.torravio.f24.euro.TorravioLibs.list;

import android.text.SpannableStringBuilder;

import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ItemList extends Item implements Node{

    /**
     * Presenter set on the header and id rows in buildVisibleSlots and returned for every position
     * by getPresenterAt.
     */
    ViewFactory rowStyle = null;
    /**
     * Rebuilt by buildVisibleSlots; getVisibleSlots hands out copies.
     */
    private  volatile ArrayList< ItemSlot> rows = new ArrayList<ItemSlot>();

    protected  Object lock = new Object();

    /**
     * Ids in display order, a subset of the keys of itemsById.
     */
    public volatile ArrayList<Integer> orderedIds = new ArrayList<>();
    /**
     * Every added item, including ones that are filtered out or beyond the limit.
     */
    public volatile HashMap<Integer, Item> itemsById = new HashMap<>();

    public volatile  ListItem headerEntry = null;
    protected volatile boolean hasHeader = false;
    public volatile  boolean hasFooter;
    /**
     * Position value passed to the header slot when headerItem is used.
     */
    volatile int headerPosition;
    volatile  Item headerItem;
    volatile  ListItem footerEntry = null;
    protected volatile boolean hasFooterEntry = false;
    volatile  Item footerItem;


    protected volatile boolean enabled = true;
    /**
     * Bitmask; while it is non-zero, replaceItem runs new items through isAllowed with flagValues.
     */
    private volatile int flags = 0;
    private volatile HashMap<Integer, Object> flagValues = new HashMap<>();
    // -1: no limit, 0: only header and footer rows are shown
    public volatile int limit = -1;

    @Override
    public boolean containsItem(Item item) {

        return true;
    }

    /**
     * The default returns 1 for every pair, so insertSorted never finds an earlier slot and
     * appends items in arrival order.
     */
    public int compare(Item item, Item other) {
        return 1;
    }

    public boolean isAllowed(Item item, HashMap flagValues) {
        return true;
    }

    @Override
    public ArrayList<ItemSlot> getVisibleSlots(){
        synchronized (lock) {
            // Copied under the lock so callers can iterate without holding it.
            ArrayList<ItemSlot> filteredRows = new ArrayList<>();
            for (ItemSlot row : rows) {
                filteredRows.add(row);
            }
            return filteredRows;
        }
    }

    @Override
    public ArrayList<ItemSlot> buildVisibleSlots(){
        synchronized (lock) {
            Item item;
            rows.clear();
            // Nothing is shown when the list is disabled, or when it is not collapsed and has
            // neither ids nor a footer item; with limit 0 the header and footer rows are still
            // built.
            if (!enabled || (limit != 0 && orderedIds.size() == 0 && !hasFooter) ){
                return rows;
            }

            if (hasHeader) {
                item = null;
                int position = 0;

                // headerItem takes precedence over headerEntry, and headerEntry always gets slot
                // position 0.
                if (headerItem != null) {
                    item = headerItem;
                    position = headerPosition;
                } else if (headerEntry != null) {
                    item = headerEntry;
                }

                if (item != null) {
                    ItemSlot row = new ItemSlot(item, position);
                    row.presenter = rowStyle;

                    rows.add(row);
                }
            }

            if(limit != 0) {
                int i = 0;
                for (Integer itemId : orderedIds) {
                    // Counts the added rows, so limit 3 with 5 ids adds only the first 3.
                    if (limit != -1 && i == limit) {
                        break;
                    }
                    i++;

                    Item rowItem = itemsById.get(itemId);
                    // Id rows use 2, the footer entry uses 1 and the footer item uses 3.
                    ItemSlot row = new ItemSlot(rowItem, 2);
                    row.presenter = rowStyle;

                    rows.add(row);
                }
            }

            if (hasFooterEntry) {
                item = footerEntry;
                ItemSlot row = new ItemSlot(item, 1);
                rows.add(row);
            }

            if (hasFooter) {
                item = footerItem;
                ItemSlot row = new ItemSlot(item, 3);
                // Inserted right after the header, matching the position mapping used by getItemAt
                // and getIdAt.
                rows.add(getHeaderCount(), row);
            }

            return rows;
        }
    }

    /**
     * setHeaderItem resets headerPosition to 0, so the position must be assigned after it.
     */
    public void setHeader(Item value, int position) {
        setHeaderItem(value);
        headerPosition = position;
    }


    /**
     * Does nothing until a header entry has been created by setHeaderText or setHeaderLabel.
     */
    public void setHeaderData(Object data) {
        if(headerEntry !=null){
            headerEntry.setData(data);
        }
    }
    public void setHeaderItem(Item value) {
        hasHeader = true;
        headerItem = value;
        headerPosition = 0;
    }

/**
 * Reusing an existing entry updates only the text and badge, so the id is taken only on the first
 * call.
 */
public void setHeaderText(int id, SpannableStringBuilder data, int badge){
    hasHeader = true;
    if(headerEntry ==null){
        headerEntry = new ListItem(id,data,badge);
    }
    else{
        headerEntry.richText = data;
        headerEntry.badgeCount = badge;
    }
}

    /**
     * The existing richText is kept, and bindText prefers it over this plain text.
     */
    public void setHeaderLabel(int id,String data, int badge){
        hasHeader = true;
        if(headerEntry ==null){
            headerEntry = new ListItem(id,data,badge);
        }
        else{
            headerEntry.text = data;
            headerEntry.badgeCount = badge;
        }
    }

    /**
     * The footer entry is created with the fixed id -101.
     */
    public void setFooterText(String data, int badge){
        hasFooterEntry = true;
        if(footerEntry ==null){
            footerEntry = new ListItem(-101, data,badge);
        }
        else{
            footerEntry.text = data;
            footerEntry.badgeCount = badge;
        }
    }

    /**
     * Only clears the flag; rows already built by buildVisibleSlots keep the entry until the next
     * rebuild, while getCount sees the change at once.
     */
    public void hideFooter() {
        synchronized (lock) {

        hasFooterEntry = false;
        }
    }

    public void showFooter() {
        synchronized (lock) {
            hasFooterEntry = true;
        }
    }

    /**
     * Counts the header, the footer item and every id, but not the limit; for example, a header, a
     * footer item and 4 ids give 6.
     */
    public int getFooterIndex()  {
        int index = 0;
        if (hasHeader) {
            index++;
        }
        if (hasFooter) {
            index++;
        }
        index += orderedIds.size();
        return index;
    }

    public int getHeaderCount()  {
        int index = 0;
        if (hasHeader) {
            index++;
        }

        return index;
    }
    /**
     * Creates a bare Item carrying only the id, and leaves hasFooter unchanged.
     */
    public void setFooterItemId(int itemId) {
        synchronized (lock) {
            footerItem = new Item();
            footerItem.id = itemId;
        }
       }

    public void setEnabled(boolean value) {
        synchronized (lock) {
            enabled = value;
        }
   }

    /**
     * When unlimited, refresh collapses the list to 0; otherwise expand restores it to -1.
     */
    public void toggleExpanded() {
        synchronized (lock) {
            if(this.limit == -1){
                refresh();
            }
            else{
                expand();
            }
        }
    }
    
    /**
     * Collapses the list and hides the footer entry; orderedIds is left as it is.
     */
    @Override
    public void refresh() {
        synchronized (lock) {
            this.limit =0;
            this.hasFooterEntry = false;
        }
    }

    /**
     * A rebuild is needed because insertSorted adds nothing while limit is 0.
     */
    public void expand() {
        synchronized (lock) {
            this.limit = -1;
            rebuildIds();
        }
    }
    public boolean hasFlags() {
        return (flags != 0);
    }

    /**
     * True only when every bit of flag is set; with flags 0b101, hasFlag(0b100) is true and
     * hasFlag(0b110) is false.
     */
    public boolean hasFlag(int flag) {
        synchronized (lock) {
            return ((getFlags() & flag) == flag);
        }
    }

    public int getFlags() {
        return flags;
    }

    public void addFlag(int flag) {
        synchronized (lock) {
            flags |= flag;
       }
   }

    /**
     * Also drops the flagValues entry keyed by the same int.
     */
    public void removeFlag(int flag) {
        synchronized (lock) {
            flags &= ~flag;

            if (flagValues.containsKey(flag)) {
                flagValues.remove(flag);
            }
        }
    }
    /**
     * HashMap iteration order is unspecified, so the final order comes only from compare; with the
     * default compare it follows the map's order. Unlike replaceItem, every item is passed through
     * isAllowed whether or not any flags are set.
     */
    public void rebuildIds() {
        synchronized (lock) {
            orderedIds.clear();

            Iterator<Map.Entry<Integer, Item>> iterator = itemsById.entrySet().iterator();

            for (; iterator.hasNext();) {
                Item item = iterator.next().getValue();

                if (isAllowed(item, flagValues)) {
                    insertSorted(item);
                }
            }
        }
    }

    @Override
    public ViewFactory getPresenterAt(int position) {
        return rowStyle;
    }

    public void setRowStyle(ViewFactory style) {
        rowStyle = style;
    }


    @Override
    public int getViewTypeCount(){
        return 5;
    }

    @Override
    public long getItemIdAt(int position) {

        synchronized (lock) {
            int index;
            long id = -1;



            // The footer entry is checked first, then the header (headerItem.id, or -100 without
            // it), then the footer item (-101); other positions drop the header and footer
            // offsets, so with both present, position 3 reads orderedIds index 1.
            index = getFooterIndex();

            if (hasFooterEntry && position == index) {
                id = footerEntry.id;

            }
            else if (hasHeader && position == 0) {
                if (headerItem != null) {
                    id = headerItem.id;
                } else {
                    id = -100;
                }

            } else if (hasFooter && position == getHeaderCount()) {
                id = -101;
            }
            else {
                if (hasHeader && position > 0) {
                    position--;
                }


                if (hasFooter && position > 0) {
                    position--;
                }

                if (position == orderedIds.size() || position == itemsById.size()) {
                    AppHelper.logDebug("???????????????????");
                }
                 id = orderedIds.get(position);
            }


            return id;
        }
    }

    /**
     * Returns the index within orderedIds, not an adapter position, or -1 when the item is not
     * shown.
     */
    public  int indexOf(Item item){

        return orderedIds.indexOf(item.id);
    }
    @Override
    public Item getItemAt(int position) {
        synchronized (lock) {
            Item item = null;


            // Positions outside 0 through the extra-row count plus the id count return null.
            int index = 0;
            if (hasHeader) {
                index++;
            }
            if (hasFooter) {
                index++;
            }

            if (hasFooterEntry) {
                index++;
            }


            if (position >= 0 && position <= index+ orderedIds.size()) {


                if (hasHeader && position == 0 && (headerItem != null || headerEntry != null)) {// header

                    if (headerItem != null) {
                        item = headerItem;
                    } else {
                        // Before it is returned, the header entry's position is set to the current
                        // id count.
                        headerEntry.position = orderedIds.size();
                        item = headerEntry;
                    }
                } else if (hasFooterEntry && position == getFooterIndex()) { //custom entry
                    footerEntry.position =orderedIds.size();
                    item = footerEntry;
                } else if (hasFooter && position == getHeaderCount()) {
                    item =  footerItem;
                } else {
                    int offset = 0;

                    if (hasHeader) {
                        offset++;
                    }

                    if (hasFooter) {
                        offset++;
                    }


                    // With a header and a footer item, position 2 maps to orderedIds index 0.
                    int id = orderedIds.get(position - offset);

                    item = itemsById.get(id);
                }
            }

            return item;
        }
    }


    /**
     * Uses the same mapping as getItemAt but checks the footer item before the footer entry, and
     * without a headerItem it returns headerEntry.id rather than -100.
     */
    public int getIdAt(int position) {

        synchronized (lock) {
            int id = -1;


            int index = 0;
            if (hasFooter) {
                index++;
            }
            if (hasHeader) {
                index++;
            }
            if (hasFooterEntry) {
                index++;
            }

            if (position >= 0 && position <= index + orderedIds.size()) {

                if (hasHeader && position == 0) {

                    if (headerItem != null) {
                        id = headerItem.id;
                    } else {
                        id = headerEntry.id;
                    }
                } else if (hasFooter && position == getHeaderCount()) {

                    id = footerItem.id;
                } else if (hasFooterEntry && position == getFooterIndex()) {
                    id = footerEntry.id;
                } else {
                    id = orderedIds.get(position - getHeaderCount() - (hasFooter ? 1 : 0));
                }
            }

            return id;
        }
    }

    @Override
    public int getCount() {
        synchronized (lock) {
            int rows = 0;

            // Also writes the current id count into the header and footer entry positions.
            if (enabled) {
                int idCount = orderedIds.size();

                if (headerEntry != null) {
                    headerEntry.position = idCount;
                }
                if (footerEntry != null) {
                    footerEntry.position = idCount;
                }
                rows += (hasHeader) ? 1 : 0;
                rows += (hasFooterEntry) ? 1 : 0;
                rows += (hasFooter) ? 1 : 0;

                // With limit 0 only the extra rows are counted. Otherwise no ids means 0 rows even
                // when a header exists; for example, a header and a footer entry with 5 ids give
                // 7.
                if (limit == 0 && rows > 0) {
                    rows = rows;
                } else if (idCount == 0) {
                    rows = 0;
                } else {


                    rows = rows + idCount;
                }
            }

            return rows;
        }
    }
    /**
     * Inserts before the first id for which compare(item, existing) <= 0, and when the list is
     * already full it drops the last id first. For example, with limit 3 and [a,b,c], an item that
     * sorts before b gives [a,new,b]. An item that finds no slot is appended only when there is
     * room, and nothing is added at limit 0.
     */
    public void insertSorted(Item item) {
        synchronized (lock) {

                if (limit != 0) {
                    if (orderedIds.size() != 0) {
                        int index = 0;
                        boolean added = false;

                        for (; index < orderedIds.size(); index++) {
                            if (compare(item, itemsById.get(orderedIds.get(index))) > 0) {
                                continue;
                            }

                            if (limit != -1 && orderedIds.size() == limit) {
                                // size equals limit here, so index limit-1 is the last id.
                                orderedIds.remove(limit - 1);
                            }

                            orderedIds.add(index, item.id);
                            added = true;
                            break;
                        }

                        if (!added && (limit == -1 || orderedIds.size() < limit)) {
                            orderedIds.add(item.id);
                        }
                    } else {
                        orderedIds.add(item.id);
                    }
                }
        }
    }

@Override
public void replaceItem(Item item) {
    synchronized (lock) {
            // put returns the previous mapping, so only a new id is inserted into the order; a
            // replaced item keeps its slot and is shown through the itemsById lookup. isAllowed is
            // only consulted while some flag is set.
            if (itemsById.put(item.id, item) == null && (!hasFlags() || isAllowed(item, flagValues))) {
                insertSorted(item);
            }
    }
   }

    @Override
    public void updateItem(Item item) {
        synchronized (lock) {
            if (orderedIds.contains(item.id)) {
                // The cast to Object selects List.remove(Object) instead of remove(int index).
                orderedIds.remove((Object) Integer.valueOf(item.id));
            }

            itemsById.remove(item.id);

        }
    }

    /**
     * Header, footer, limit and flag state are kept.
     */
    @Override
    public void release(){
        synchronized (lock) {
        orderedIds.clear();
        itemsById.clear();
    }
   }
}
