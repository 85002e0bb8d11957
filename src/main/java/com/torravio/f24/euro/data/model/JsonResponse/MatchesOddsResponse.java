/*
 * Holds the odds list for many matches plus a two-level asset map from which the live icons are
 * read.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import java.util.HashMap;

/**
 * MatchesOddsResponse は、マッチのオッズ情報リストとアイコン資産を定義する。
 */
public class MatchesOddsResponse {
    public ListOdds matches;
    public HashMap<String, HashMap<String, OddsIconList>> assets;

    /**
     * Returns assets["icons"]["live"], or null when either level is absent; assets itself must be
     * non-null.
     */
    public OddsIconList getIcons() {
        OddsIconList icons = null;
        if (assets.get("icons") != null && assets.get("icons").get("live") != null)
            icons = assets.get("icons").get("live");

        return icons;
    }
}
