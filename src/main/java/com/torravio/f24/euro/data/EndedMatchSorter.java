/*
 * Match filter that accepts only non-null matches whose isEnded() is true and orders them through
 * compareOrder.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.data.model.MatchData;

public class EndedMatchSorter extends MatchFilter{

    public EndedMatchSorter() {
        super();
    }

    @Override
    public boolean containsItem(Item a) {
        if (a == null) return false;
        MatchData match = (MatchData) a;
        return match.isEnded();
    }

    @Override
    public int compare(Item a, Item b) {
        MatchData item1 = (MatchData) a;
        MatchData item2 = (MatchData) b;
        // Returns 0 when item1 orders after item2 and 1 otherwise, never a negative value;
        // compareOrder 3 gives 0, while 0 or -2 gives 1.
        return item1.compareOrder(item2)> 0 ? 0 : 1;
    }
}
