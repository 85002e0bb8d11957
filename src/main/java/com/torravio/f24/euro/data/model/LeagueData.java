/*
 * Describes a league season with its colours, competition id and change data, and sorts leagues by
 * their competitions.
 */
package com.torravio.f24.euro.data.model;

import android.graphics.Color;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.net.AppContext;

public class LeagueData extends Item {
    
	public int season_id;
	public boolean standings;
	public String background;
	public String foreground;
	public int competition_id;
	public String dname;
	public   long updated;
	public   int changes;

    CompetitionData competitionData;

    /**
     * Parses background as a colour with or without a leading '#'; returns 0 when it is unset or
     * empty.
     */
    public int getCompetitionColor(){
        if(background!=null && !background.isEmpty()){
            if(background.charAt(0)!='#')
                return Color.parseColor("#"+background);
            else
                return Color.parseColor(background);
        }
        return 0;
    }

    /**
     * Looks up both competitions through the cache manager and defers to
     * CompetitionData.compareTo. This league's competition is kept in competitionData after the
     * first lookup, while the other is fetched on every call.
     */
    public int compareTo(LeagueData another,boolean byPopular) {

        if(competitionData==null)
            competitionData= AppContext.getInstance().getCacheManager().getCompetition(competition_id);

        CompetitionData ac= AppContext.getInstance().getCacheManager().getCompetition(another.competition_id);
        
        return competitionData.compareTo(ac,byPopular);
    }
}
