/*
 * Describes a competition with its country, popularity and colour, plus local favourite, today and
 * notification state. complete fills that state from the app's country loader, favourites manager,
 * config store and start manager, and registers the competition with its country. changes is a bit
 * mask of the F24TCompetition constants; setFavorite and updateWithCompetition write it and
 * checkUpdate reads it. compareTo orders competitions by popularity tier, then country short name,
 * popularity and name.
 */
package com.torravio.f24.euro.data.model;

import android.graphics.Color;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.net.AppContext;

public class CompetitionData extends Item {

    /**
     * Bit flags OR-ed into changes.
     */
    public final static int F24TCompetition = 1;
    public final static int F24TCompetitionFavorite = 2;
    public final static int F24TCompetitionFavoriteAdded = 4;
    public final static int F24TCompetitionFavoriteRemoved = 8;

    public  String name;
    public int country_id;
    public CountryData country;
    public boolean available_standings=false;
    public int popularity=0;
    public String background;

    public long updated=0;
    public int changes=0;
    boolean isFavorite;
    boolean isToday=false;
    boolean showToday=false;
    boolean hasPush;

    /**
     * o marks the list being loaded; an Integer 0 means today's list. In that case isToday is set,
     * and today visibility is turned off only when the config store filters this competition.
     */
    public void complete(Object o ){
        synchronized (this) {
            country = AppContext.getInstance().getCountryLoader().getCountry(country_id);
            isFavorite = AppContext.getInstance().getFavoritesManager().isCompetitionFavorite(id);

            // 0 marks the list of today's competitions
            if (o != null && (int) o == 0) {
                isToday = true;
                if (AppContext.getInstance().getConfigStore().isFilteredWithFlag(this, true))
                    showToday(false);
                else
                    showToday(true);
            }

            // Registers with the country so that its filter counts include this competition.
            if (country != null) {
                country.addCompetition(this);
            }
            // A competition with notifications turned on becomes a favourite here even if it was
            // not one yet.
            if (AppContext.getInstance().getStartManager().hasCompetitionNotifications(id) && !isFavorite) {
                AppContext.getInstance().getFavoritesManager().addCompetitionWithNotify(id,false);
                isFavorite=true;
            }
        }
    }

    /**
     * True only when every bit of flag is set. For example, changes 6 with flag 2 gives true, and
     * with flag 1 gives false.
     */
    public boolean checkUpdate(int flag){
        return (changes & flag) ==flag;
    }
    public void playToday(boolean isPlay) {
        isToday=isPlay;
    }
    public boolean isPlayingToday() {
        return isToday;
    }
    public void showToday(boolean isShow) {
        showToday=isShow;
    }
    public boolean isShowToday(){
        return showToday;
    }
    public boolean isFavorite(){
        return isFavorite;
    }

    /**
     * Resets changes to Favorite plus Added (2|4=6) or Favorite plus Removed (2|8=10). It then
     * adds or removes the id in the favourites manager to match.
     */
    public void setFavorite(boolean isSet) {
        synchronized (this) {
            isFavorite = isSet;
            changes = 0;
            changes |= CompetitionData.F24TCompetitionFavorite;
            if (isSet) {
                changes |= CompetitionData.F24TCompetitionFavoriteAdded;
                AppContext.getInstance().getFavoritesManager().addCompetition(id);
            } else {
                changes |= CompetitionData.F24TCompetitionFavoriteRemoved;
                AppContext.getInstance().getFavoritesManager().removeCompetition(id);
            }
        }
    }

    /**
     * Compares this competition with src and returns the change mask. The today flags are copied
     * from src only when getToday is 0. The other fields are compared but not copied.
     */
    public int updateWithCompetition(CompetitionData src,Integer getToday){
        synchronized (this) {
            changes = 0;

            if (isFavorite != src.isFavorite)
                changes = changes | CompetitionData.F24TCompetitionFavorite;
            if ((country_id != src.country_id) || (!name.equals(src.name)) || (available_standings != src.available_standings) || (popularity != src.popularity)) {
                changes = changes | CompetitionData.F24TCompetition;
            }

            if (getToday !=null && getToday == 0) {
                showToday=src.showToday;
                isToday=src.isToday;
            }

            return changes;
        }
    }
    /**
     * A competition counts as popular at a popularity of 200 or more.
     */
    public boolean isPopular() {


        if(popularity>=200)
            return true;
        return false;
    }

    /**
     * Returns 1 when either country short name is missing or another is null. With byPopular,
     * popular competitions come first, and among two popular ones the higher popularity wins. For
     * example, 250 against 180 gives -1 whatever the countries. Equal popularity or two unpopular
     * entries fall through to country short name, then higher popularity, then name.
     */
    public int compareTo(CompetitionData another,boolean byPopular) {

        if(another==null || country==null || country.sname==null || another.country==null || another.country.sname==null)
            return 1;

        if(byPopular){
            if(!isPopular() && another.isPopular())
                return 1;
            if(isPopular()&& !another.isPopular())
                return -1;
            if(isPopular() && another.isPopular()) {
                if (this.popularity > another.popularity)
                    return -1;
                else if (another.popularity > this.popularity)
                    return 1;
            }
        }

        int cmp = country.sname.compareTo(another.country.sname);
        if (cmp != 0) {
            return cmp;
        } else if (this.popularity > another.popularity)
            return -1;
        else if (this.popularity == another.popularity)
            return this.name.compareTo(another.name);

        return  1;
    }

    /**
     * Accepts background with or without a leading '#'; returns 0 when it is unset or empty.
     * Color.parseColor throws IllegalArgumentException on text it cannot parse.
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
}
