/*
 * Holds the OddInfo entries of a matches-odds result and finds one by id with a linear scan.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ListOdds は、MatchesOddsResponse応答の OddInfo オブジェクトのリストの代表。
 */
public class ListOdds {
    public ArrayList<OddInfo> list;

    /**
     * Returns the first entry whose id equals the argument, or null if none does; list must be
     * non-null.
     */
    public OddInfo get(int id) {
        OddInfo rl = null;
        Iterator<OddInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            OddInfo rv = iterator.next();
            if (rv.id == id) {
                rl = rv;
                break;
            }
        }

        return rl;
    }
}
