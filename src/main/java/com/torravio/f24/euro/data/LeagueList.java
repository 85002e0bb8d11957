/*
 * Groups matches by league under one list node whose child at index 0 is an advertising row and
 * whose later children are LeagueItem panels kept in sorted order. addLeague inserts each new
 * league at its sorted position and records it in a map by id. replaceItem uses that map to route
 * an updated match to its league, and release empties the node but puts the ad row back. Both
 * release and replaceItem run under lock2.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.Node;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.LeagueData;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.ui.Advertising.AdvertisingListItem;
import com.torravio.f24.euro.ui.Matches.MatchHeaderFactory;
import com.torravio.f24.euro.ui.Matches.MatchRowFactory;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;

public class LeagueList extends GroupNode {

    /**
     * League panels keyed by league id, filled by addLeague and read by replaceItem to find a
     * match's league in one lookup.
     */
    HashMap<Integer,LeagueItem> leagues;
    boolean expanded=false;
    boolean hasAdRow=false;

    public LeagueList() {
        super();

        hasAdRow=true;
        leagues=new HashMap<Integer,LeagueItem>();

        AdvertisingListItem list_item=new AdvertisingListItem("main");
        // Index 0 is reserved for the ad, and countVisible and addLeague both skip the first child
        // on that basis.
        addChildAt(0, list_item);

        MatchHeaderFactory headerStyle = new MatchHeaderFactory();
        headerStyle.setMode(1);
        setPresenter(new MatchRowFactory(1));
    }



    /**
     * Counts the advertising row plus the rows of each league in order. At the first league whose
     * playingList or scheduledList holds entries, it subtracts one and stops. Example: ad, a league
     * of 3 rows, then such a league gives 1+3-1 = 3.
     */
    public int countVisible() {
        int i=0,c = 0;
        LeagueItem leagueItem;
        for(Node node: this.getChildren()) {
            if(i==0) { //advertisement
                c++;
                i++;
            } else {

                leagueItem=(LeagueItem)node;
                if(leagueItem.playingList.getCount()>0) { c--; break; }
                if(leagueItem.scheduledList.getCount()>0) { c--; break; }
                c += node.getCount();
                i++;
            }

        }
        return c;
    }

    @Override
    public void release() {
        synchronized(lock2) {
            super.release();
            // Adding the ad again after clearing restores the index-0 row that countVisible and
            // addLeague expect.
            getChildren().clear();
            AdvertisingListItem adv_item=new AdvertisingListItem("main");
            addChildAt(0,adv_item);
        }
    }

    @Override
    public boolean containsItem(Item item) {
        // This node accepts every item and does no filtering of its own.
        return true;
    }

    @Override
    public int compare(Item item1, Item item2) {
        // All items compare equal here, so the league order comes only from the insertion position
        // chosen in addLeague.
        return 0;
    }


    @Override
    public void replaceItem(Item item) {
        synchronized(lock2) {
            MatchData m = (MatchData)item;
            try {
                // A match whose league has no panel is ignored, and the catch only logs which of
                // the null cases applied, tagged with the match id.
                LeagueItem l = leagues.get(m.league_id);
                if(l != null) { l.replaceItem(item);
                }

            } catch(Exception ex) {
                if(leagues==null) {
                    FirebaseCrash.log("ADD MATCH_COMP compList null: " + Integer.valueOf(m.id).toString());
                } else {
                    if (m.competition == null) {
                        FirebaseCrash.log("ADD MATCH_COMP compList competition in match is null: " + Integer.valueOf(m.id).toString());
                    } else {
                        FirebaseCrash.log("ADD MATCH_COMP competition not found in compList, match: " + Integer.valueOf(m.id).toString() + " competition: " + m.competition.name);
                    }
                }
            }
        }
    }

    public boolean addLeague(LeagueData new_league) {
        // Skips a league already present as a child or item with this id, so adding the same
        // league twice adds it once and the second call returns false.
        if (this.findChildById(new_league.id)==null && this.getItemIdAt(new_league.id)<0) {
            int i=0;
            for (Node node: this.getChildren()) {
                // skip the header row
                if (hasAdRow && i==0) {
                    i++;
                    continue;
                }
                LeagueData league = ((LeagueItem)node).league;

                // The walk stops at the first league that sorts after the new one, and ties go to
                // the smaller id first. Example: with children [ad, A, C] and B sorting after A
                // and before C, i ends at 2, so B goes between A and C.
                int ci=new_league.compareTo(league, true);
                if ((ci < 0) || (ci == 0 && new_league.id < league.id)) {
                    break;
                }
                i++;
            }

            LeagueItem leagueItem = new LeagueItem(new_league,R.drawable.flag_placeholder_20);
            leagueItem.setId(new_league.id);

            // A new panel is shown at once only when expanded is set.
            if(expanded) {
                leagueItem.show();
            }

            leagues.put(leagueItem.id,leagueItem);
            addChildAt(i, leagueItem);
            return true;
        }

        return false;
    }


}
