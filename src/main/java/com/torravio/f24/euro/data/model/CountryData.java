/*
 * Describes a country with its names, flag urls and popularity, and tracks which of its
 * competitions are filtered out. removedCompetitionsCount maps a competition id to true when it is
 * removed and false when it is selected. The count and bulk methods read and write this map under
 * the object lock. The filter bulk methods also push each change to the cached competition and the
 * config store.
 */
package com.torravio.f24.euro.data.model;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.net.AppContext;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;

public class CountryData extends Item {
    public  String name;
    public  String sname;
    public  String flag_url_thumb;
    public  String flag_url_low;
    public  String flag_url_medium;
    public  String flag_url_high;
    public int popularity;
    public boolean national = false;
    public int changes = 0;
    boolean isToday = false;


    /**
     * Key is a competition id, value is true when that competition is removed from the filter.
     */
    HashMap<Integer, Boolean> removedCompetitionsCount = new HashMap<>();

    /**
     * Higher popularity sorts first, then names in alphabetical order.
     */
    public int compareTo(CountryData another) {
        if(this.popularity>another.popularity)
            return -1;
        if(this.popularity<another.popularity)
            return 1;

        return this.name.compareTo(another.name);
    }

    /**
     * Uses the medium-size flag.
     */
    public String getFlag() {
        return flag_url_medium;
    }


    /**
     * An Integer 0 marks today's list; any other value leaves isToday unchanged.
     */
    public void complete(Object o){
       synchronized (this) {
           // 0 marks the list of today's competitions
           if (o != null && (int) o == 0)
               isToday = true;


       }
    }
    public void playToday(boolean isPlay) {
       isToday=isPlay;
   }
    public boolean isPlayingToday() {
        return isToday;
   }


   /**
    * Counts every registered competition, removed or not.
    */
   public synchronized int getCompetitionsCount()
    {

            return removedCompetitionsCount.size();
    }
    public synchronized int getRemovedCompetitionsCount()
    {
            int c=0;
            for(Integer key : removedCompetitionsCount.keySet()) {
                boolean removed = removedCompetitionsCount.get(key);
                c=removed?c+1:c;

           }
            return c;
    }
    /**
     * Total minus removed. For example, {1:true, 2:false, 3:false} gives 1 removed and 2 selected.
     */
    public  synchronized int getSelectedCompetitionsCount(){
        int c=removedCompetitionsCount.size();
        for(Integer key : removedCompetitionsCount.keySet()) {
            boolean removed = removedCompetitionsCount.get(key);
            c=removed?c-1:c;
        }
        return c;
    }

    /**
     * Adding an id that is already present overwrites its flag, so each competition is counted
     * once.
     */
    public  synchronized void addCompetition(CompetitionData k,boolean removed){
        removedCompetitionsCount.put(k.id, removed);
    }
    /**
     * Takes the removed flag from the config store's filter for k.
     */
    public  synchronized void addCompetition(CompetitionData k){

        boolean b= AppContext.getInstance().getConfigStore().isFiltered(k);
        removedCompetitionsCount.put(k.id, b);
    }

    /**
     * Changes this map only; removeAllCompetitionsFromFilter also updates the config store.
     * Overwriting values of existing keys during keySet iteration is allowed, because the map's
     * structure does not change.
     */
    public synchronized void removeAllCompetitionsFromCountry(){
        for(Integer key : removedCompetitionsCount.keySet()) {
                removedCompetitionsCount.put(key,true);

        }

    }
    public  synchronized void addAllCompetitionsToCountry(){
        for(Integer key : removedCompetitionsCount.keySet()) {
            removedCompetitionsCount.put(key,false);

        }

    }

    /**
     * For each id, hides the cached competition from today's list and adds it to the config
     * store's filter. A failure is logged and reported to Firebase Crash. The id is still marked
     * removed, so the map can disagree with the store.
     */
    public  synchronized void removeAllCompetitionsFromFilter() {

        for (Integer key : removedCompetitionsCount.keySet()) {
            try {
                CompetitionData competitionData = AppContext.getInstance().getCacheManager().getCompetition(key);
                competitionData.showToday(false);
                AppContext.getInstance().getConfigStore().addCompetition(competitionData, false, true);
            }catch(Exception e){
                FirebaseCrash.log("RemoveAllCompetitionsFromFilter: "+e.toString());
                FirebaseCrash.report(new Exception("FitleredCompetitions"));
            }
            removedCompetitionsCount.put(key, true);


        }


    }

    /**
     * Reverse of removeAllCompetitionsFromFilter: shows each competition today, takes it out of
     * the filter and marks it selected, even when the lookup fails.
     */
    public  synchronized void addAllCompetitionsToFilter() {

        for (Integer key : removedCompetitionsCount.keySet()) {
            try {
                CompetitionData competitionData = AppContext.getInstance().getCacheManager().getCompetition(key);
                competitionData.showToday(true);
                AppContext.getInstance().getConfigStore().removeCompetition(competitionData, false, true);
            }catch(Exception e){
                FirebaseCrash.log("RemoveAllCompetitionsFromFilter: "+e.toString());
                FirebaseCrash.report(new Exception("FitleredCompetitions"));
            }
            removedCompetitionsCount.put(key, false);

        }

    }
}
