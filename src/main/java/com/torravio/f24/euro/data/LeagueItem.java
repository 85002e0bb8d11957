/*
 * Represents one league as a list panel. The constructor renders the league's display name in bold
 * as the header, asks MatchListModel to preload the competition's country flag, and keeps the
 * league so that containsItem can claim the matches whose league_id equals its id.
 */
package com.torravio.f24.euro.data;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.data.model.LeagueData;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.net.AppContext;

public class LeagueItem extends MainPanel {

    public LeagueData league;

    public LeagueItem() {
        super();
    }

    public LeagueItem(LeagueData league,int flag) {
        super();

        SpannableStringBuilder competition_text = new SpannableStringBuilder(league.dname);
        competition_text.setSpan(new StyleSpan(Typeface.BOLD), 0, league.dname.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);     // bold text

        setHeaderText(league.competition_id, competition_text,flag);

        MatchListModel.preloadFlag(AppContext.getInstance().getCacheManager().getCompetition(league.competition_id).country.getFlag());

        this.league = league;
    }

    @Override
    public boolean containsItem(Item item) {
        MatchData md = (MatchData)item;
        // A league_id of 0 means no league is set, so such matches, like null items, are never
        // claimed, even by a league whose id is 0.
        if(md!=null && md.league_id != 0) {
            return (md.league_id == league.id);
        } else {
            return false;
        }
    }

}
