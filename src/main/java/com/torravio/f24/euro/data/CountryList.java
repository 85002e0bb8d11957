/*
 * Keeps a sorted list of country rows under a group node. insertItem walks the children in order,
 * reading each row's CountryData at position 0. It stops if it meets a row with the same id first,
 * and otherwise hands addItemAt the position of the first row that sorts after the new country, or
 * -1 to append. addItemAt builds the row for the current mode, sets its enabled state from showAll
 * and records it in countryRows.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.TorravioLibs.list.Node;
import com.torravio.f24.euro.data.model.CountryData;
import com.torravio.f24.euro.data.model.ListFilter;
import com.torravio.f24.euro.ui.competitions.ExploreRowFactory;

import java.util.HashMap;

/**
 * One row per country, kept in compare() order with no duplicate ids. mode picks the row type:
 * CountryFilterItem for modeCompetition, CountryTeamFilter for modeTeam. countryRows maps each
 * country id to its row.
 */
public class CountryList extends GroupNode {
    public static int modeCompetition = 0;
    public static int modeTeam = 1;
    int mode;
    /**
     * When true, new rows start disabled and flagged FILTER_TODAY; when false they start enabled.
     */
    boolean showAll;
    HashMap<Integer,ItemList> countryRows;

    public CountryList(int listType) {
        super();
        mode = listType;
        showAll = false;
        countryRows = new HashMap<Integer,ItemList>();
    }


    // ---- Competition Meta Group Node Handling (Filter)
    @Override
    public void replaceItem(Item a) {
        super.replaceItem(a);
    }

    /**
     * An index of -1 appends; any other value inserts at that child position. A mode other than
     * the two constants adds no row.
     */
    void addItemAt(int index, CountryData item) {
        if (mode == modeCompetition) {
            CountryFilterItem filter = new CountryFilterItem(item, new ExploreRowFactory(mode));
            if (showAll) {
                filter.setEnabled(false);
                filter.addFlag(ListFilter.FILTER_TODAY);
            } else {
                filter.setEnabled(true);
            }

            if (index == -1) {
                addChild(filter);
            } else {
                addChildAt(index, filter);
            }
            // A repeated id replaces the earlier map entry, so countryRows holds the latest row
            // for that id.
            countryRows.put(item.id, filter);
        }
        if (mode == modeTeam) {
            CountryTeamFilter filter = new CountryTeamFilter(item, new ExploreRowFactory(mode));
            if (showAll) {
                filter.setEnabled(false);
                filter.addFlag(ListFilter.FILTER_TODAY);
            } else {
                filter.setEnabled(true);
            }
            if (index == -1) {
                addChild(filter);
            } else {
                addChildAt(index, filter);
            }
            countryRows.put(item.id, filter);
        }
    }

    // Competition filters and list
    public void insertItem(CountryData item) {
        // index is the child position of n. Example: with rows A and C in compare order, inserting
        // B gives compare(B, A) >= 0 so index becomes 1, then compare(B, C) < 0 adds B at 1.
        int index = 0;
        for (Node n : getChildren()) {
            CountryData d = null;
            if (mode == modeCompetition) {
                // The cast assumes every child is the row type built for the current mode.
                CountryFilterItem f = (CountryFilterItem) n;
                d = (CountryData) (f.getItemAt(0));
            }
            if (mode == modeTeam) {
                CountryTeamFilter f = (CountryTeamFilter) n;
                d = (CountryData) (f.getItemAt(0));

            }
            if (d != null) {
                if (d.id == item.id) {
                    return;
                }
                // Strictly less than zero, so a country that ties in compare order goes after the
                // existing rows it ties with.
                if (compare(item, d) < 0) {
                    addItemAt(index, item);
                    return;
                }
            }
            index++;
        }
        addItemAt(-1, item);
    }
    @Override
    public boolean containsItem(Item a) {
        // all data are listed
        return true;

    }

    @Override
    public int compare(Item a, Item b) {
        return ((CountryData) a).compareTo((CountryData) b);
    }


}
