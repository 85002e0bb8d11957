/*
 * Holds the country rows of a list as CountryFilterItem children kept in CountryData order, one
 * row per country. addCountrySorted finds the first child whose country sorts after the new one
 * and inserts there. It skips countries already present. insertCountry builds the row and records
 * it in countryFilters.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.TorravioLibs.list.Node;
import com.torravio.f24.euro.data.model.CountryData;
import com.torravio.f24.euro.ui.Matches.CompetitionsFilter.CompetitionsFilterAdapter;

import java.util.HashMap;

public class CountrySectionList extends GroupNode {


    /**
     * Country rows keyed by country id.
     */
    HashMap<Integer, ItemList> countryFilters = new HashMap<Integer, ItemList>();

    @Override
    public boolean containsItem(Item item) {

        return true;
    }

    @Override
    public void replaceItem(Item newItem) {

        super.replaceItem(newItem);

    }

    @Override
    public int compare(Item a, Item b) {
        return ((CountryData)a).compareTo(((CountryData)b));
    }

    /**
     * Position -1 appends the row at the end; any other value inserts at that child index.
     */
    void insertCountry(int pos, CountryData cdata)
    {

        CountryFilterItem cfItem;
        cfItem = new CountryFilterItem (cdata, new CompetitionsFilterAdapter());
        cfItem.setEnabled(true);
        if(pos == -1) {
            this.addChild(cfItem);
        }
        else
        {
            this.addChildAt(pos, cfItem);
        }
        countryFilters.put(Integer.valueOf(cdata.id), cfItem);


    }

    // Inserts the country in sort order, skipping countries already present
    public void addCountrySorted(CountryData cdata)
    {
        // Counts every child, including those without a country, so i is always a valid child
        // index for insertCountry.
        int i = 0;

        for(Node child : this.getChildren())
        {
            CountryFilterItem item = (CountryFilterItem) child;
            CountryData country = item.getCountry();
            if(country != null)
            {
                if(country.id == cdata.id)return;
                // First child that sorts after the new country, e.g. with A and C present, B is
                // inserted at index 1 before C.
                if(this.compare(cdata ,country) < 0)
                {
                    insertCountry(i, cdata);
                    return;
                }

            }
            i++;
        }
        insertCountry(-1, cdata);

    }

}
