/*
 * Groups matches into day sections and tracks which section lies nearest today. replaceItem sends
 * each match to one of two section builders, chosen by groupMode, and then to GroupNode. With
 * groupMode 0 there is one section per day and league name. Any other value gives one section per
 * day, with competition-run headers. Both builders keep a sorted index list parallel to the
 * children, and they update focusIndex, focusTimeDelta and headerText. showMainAdvertising puts an
 * ad row at child 0, which shifts every section's child index by one. getFocusPosition and
 * getFocusOffset turn focusIndex into row counts.
 */
package com.torravio.f24.euro.data;

import android.text.format.DateUtils;

import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.Node;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.Advertising.AdvertisingListItem;
import com.torravio.f24.euro.ui.Matches.MatchHeaderFactory;
import com.torravio.f24.euro.ui.app.F24;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MatchListModel extends GroupNode {
    /**
     * True once the ad row sits at child 0; a section's child index is then its list index plus 1.
     */
    boolean loaded = false;
    /**
     * Sorted section days for the per-day mode, kept at the same indices as the section children.
     */
    ArrayList<Date> dates = new ArrayList<Date>();
    /**
     * League-mode counterpart of dates, sorted by day and then by league name.
     */
    ArrayList<LeagueHeader> leagueHeaders = new ArrayList<LeagueHeader>();
    int groupMode = 0;
    Date today;
    Date tomorrow;
    Date yesterday;
    /**
     * Index into dates or leagueHeaders of the focused section; focusTimeDelta is that section's
     * signed millis from today.
     */
    int focusIndex;
    long focusTimeDelta;
    String headerText;

    public void showMainAdvertising() {
        loaded = true;
        addChildAt(0, new AdvertisingListItem("main"));
    }

    public String getHeaderText() {
        return headerText;
    }

    /**
     * Sums getCount of every child before the focused section's child and returns that minus 1,
     * floored at 0. Example: ad 1 row, sections of 3 and 4 rows, focusIndex 2 with loaded true
     * targets child 3, sums 8 and returns 7.
     */
    public int getFocusPosition() {
        int position = 0;
        int i = 0;
        // focusIndex counts date sections; once shown, the ad row comes before them.
        for (Node n : getChildren()) {
            if (i != focusIndex + (loaded ? 1 : 0)) {
                position += n.getCount();
            } else {
                break;
            }
            i++;
        }
        return (position > 0) ? position-1 : 0;
    }

    /**
     * Like getFocusPosition, but it also counts the focused section and subtracts nothing; the
     * example there gives 13 if that section has 5 rows. A focusIndex past the last child gives
     * the total count.
     */
    public int getFocusOffset() {
        int position = 0;
        int i = 0;
        for (Node n : getChildren()) {
            if (i == focusIndex + (loaded ? 1 : 0)) {
                position += n.getCount();
                break;
            }
            position += n.getCount();
            i++;
        }
        return position;
    }

    public Date toDate(int dateInSeconds) {
        // The 1000L makes the product long; an int product would overflow after about 24.8 days of
        // seconds.
        return startOfDay(dateInSeconds * 1000L);
    }

    /**
     * Sets the time to 01:00:00.000 local time on the same day, so any two times on one calendar
     * day give equal Dates, which the compareTo checks rely on.
     */
    public Date startOfDay(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Expects dates sorted. Returns -1 if the day is already present, else the index of the first
     * later day, or the size if none. Example: with [D1, D3], D2 gives 1, D3 gives -1 and D4 gives
     * 2.
     */
    int indexOfDate(Date date) {
        int index = 0;
        Boolean found = false;
        for (Date d : dates) {
            if (date.before(d)) {
                found = true;
                break;
            }
            if (date.compareTo(d) == 0) {
                index = -1;
                found = true;
                break;
            }
            index++;
        }
        if (!found) {
            index = dates.size();
        }
        return index;
    }

    public static int DAY_MILLIS = 86400000;
    /**
     * With teamId above 0, filterType 1 keeps only home matches of that team and 2 only guest
     * matches; any other filterType keeps all.
     */
    int filterType = -1;
    int teamId = 0;

    private void addMatchByCompetition(MatchData item) {

        if (teamId > 0) {
            switch (filterType) {
                case 1:
                    if (item.home.team_id != teamId) {
                        // Returning only skips the section step; replaceItem still passes the
                        // match to GroupNode.replaceItem.
                        return;
                    }
                    break;
                case 2:
                    if (item.guest.team_id != teamId) {
                        return;
                    }
                    break;
            }
        }
        Date date = toDate(item.start_date);
        int insert = indexOfDate(date);

        if (insert == -1) return; // ignore item

        String d = (new SimpleDateFormat("dd MMM yyyy")).format(date);
        // The section keeps the dd MMM yyyy text as its label, taken before d may become a today,
        // tomorrow or yesterday word below.
        DateSection group = new DateSection(date, d, item.competition.id, item.competition.name);


        Boolean rebound = false;
        // rebound marks a relative-day word in d, which headerText then uses. Today is checked
        // against the current clock, while tomorrow and yesterday are compared with the fields set
        // at construction.
        if (DateUtils.isToday(date.getTime())) {
            d = F24.appContext.getString(R.string.today);
            rebound = true;
        }
        if (tomorrow.compareTo(date) == 0) {
            d = F24.appContext.getString(R.string.tomorrow);
            rebound = true;
        }
        if (yesterday.compareTo(date) == 0) {
            d = F24.appContext.getString(R.string.yesterday);
            rebound = true;
        }


        // A run of adjacent sections from one competition shows the competition name and flag only
        // on its first section. Inserting a section can therefore change the header of the section
        // that follows it.
        if (groupMode != 0) {
            boolean first = false;
            // Child index of the insert position: the ad row, once shown, comes before the sections.
            int at = loaded ? insert + 1 : insert;
            if (insert == 0) {
                // new first header position
                first = true;
                if (getChildren().size() > at) {
                    // next child become a alternate header
                    DateSection next = (DateSection) getChildren().get(at);
                    if (item.competition.id == next.competitionId) {
                        next.setHeaderLabel(-100, next.label, 0);
                    } else {
                        CompetitionData c = AppContext.getInstance().getCacheManager().getCompetition(next.competitionId);
                        next.setHeaderLabel(-100, c.name + '@' + next.label, 0);
                    }
                }
            } else {
                // Appending at the end, the new section starts a run only if the last section has
                // another competition.
                if (at >= getChildren().size()) {
                    // prev same ?
                    DateSection prev = (DateSection) getChildren().get(at - 1);
                    first = item.competition.id != prev.competitionId;
                } else {
                    // between prev and next position
                    DateSection prev = (DateSection) getChildren().get(at - 1);
                    DateSection next = (DateSection) getChildren().get(at);
                    first = item.competition.id != prev.competitionId;
                    if (item.competition.id != next.competitionId) {
                        CompetitionData c = AppContext.getInstance().getCacheManager().getCompetition(next.competitionId);
                        next.setHeaderLabel(-100, c.name + '@' + next.label, 0);
                        next.headerEntry.setImageUrl(c.country.getFlag());
                    } else {
                        next.setHeaderLabel(-100, next.label, 0);
                        next.headerEntry.setImageUrl(null);
                    }
                }
            }
            if (first) {
                // change header label
                group.setHeaderLabel(-100, item.competition.name + '@' + d, R.drawable.flag_placeholder_20);
                group.headerEntry.setImageUrl(item.competition.country.getFlag());
            } else {
                group.setHeaderLabel(-100, d, 0);
                group.headerEntry.setImageUrl(null);
            }
        }

        // Positive for days after today, 0 for today and negative for past days.
        long timeDiff = (date.getTime() - today.getTime());
        long delta = Math.abs(timeDiff);
        boolean nearIndex = false;

        // The first section always takes focus.
        if (dates.size() == 0) {
            nearIndex = true;
        } else {
            // With focus on a past day, any closer day takes it. With focus today or later, a
            // closer future day takes it, but a closer past day only if under 5 days back.
            // Example: focus at +3 days and a new day at -2 days gives 2 < 3 and 2 < 5, so the new
            // day wins.
            if (focusTimeDelta < 0) {
                if (delta < Math.abs(focusTimeDelta)) {
                    nearIndex = true;
                }
            } else {
                if (delta < Math.abs(focusTimeDelta)) {
                    // future dates win, past dates only within 5 days
                    if (timeDiff > 0) {
                        nearIndex = true;
                    } else {
                        if (delta < DAY_MILLIS * 5) {
                            nearIndex = true;
                        }
                    }
                }
            }
        }
        if (nearIndex) {
            if (!rebound) {
                headerText = (new SimpleDateFormat("dd MMM")).format(date);
            } else {
                headerText = d;
            }
            focusTimeDelta = timeDiff;
            focusIndex = insert;
        } else {
            // A section inserted at or before the focused one shifts it right, so focusIndex
            // follows it; focusIndex 2 with insert 2 becomes 3.
            if (insert <= focusIndex) {
                // insert before current focusIndex
                focusIndex++;
            }
        }

        // Inserting into dates and the children at matching indices keeps the two parallel.
        dates.add(insert, date);
        addChildAt(loaded ? insert + 1 : insert, group);
    }

    /**
     * Expects leagueHeaders sorted by day and then by name. On the same day it returns -1 for an
     * equal name or the index of the first greater name. Otherwise it returns the first index with
     * a later day, or the size. Duplicates are found by name, not by id. Example:
     * [(D1,A),(D1,C),(D2,B)] with (D1,B) gives 1.
     */
    int findLeagueIndex(Date date, int id, String name) {
        int index = 0;
        for (LeagueHeader t : leagueHeaders) {
            if (date.compareTo(t.day) == 0) {
                int c = name.compareTo(t.name);
                if (c == 0) {
                    return -1;
                }
                if (c < 0) {
                    return index;
                }
            } else {
                if (date.before(t.day)) {
                    AppHelper.logDebug("ss");
                    return index;
                }
            }
            index++;
        }
        return index;
    }

    private void addMatchByLeague(MatchData item) {
        Date date = toDate(item.start_date);
        int insert = findLeagueIndex(date, item.league_id, item.league.dname);

        // As in the per-day mode, the match still reaches GroupNode.replaceItem after this return.
        if (insert == -1) {
            return; // ignore, already in list
        }
        String d = (new SimpleDateFormat("dd MMM yyyy")).format(date);

        LeagueHeader t = new LeagueHeader();
        t.leagueId = item.league_id;
        t.day = date;
        t.name = item.league.dname;

        Boolean rebound = false;
        if (DateUtils.isToday(date.getTime())) {
            d = F24.appContext.getString(R.string.today);
            rebound = true;
        }
        if (tomorrow.compareTo(date) == 0) {
            d = F24.appContext.getString(R.string.tomorrow);
            rebound = true;
        }
        if (yesterday.compareTo(date) == 0) {
            d = F24.appContext.getString(R.string.yesterday);
            rebound = true;
        }

        // Unlike the per-day mode, the label here is d after any relative-day word. markExpanded
        // limits the section to matches of this league_id.
        final DateSection group = new DateSection(date, d, item.league_id, item.league.dname);
        group.markExpanded();

        // The league name and flag prefix appear only when the league's display name differs from
        // its competition's name.
        boolean leagueCompetitionDiff = !(item.league.dname.equals(item.competition.name));
        if (leagueCompetitionDiff) {
            group.setHeaderLabel(-100, item.league.dname + '@' + d, R.drawable.flag_placeholder_20);
            group.headerEntry.setImageUrl(item.competition.country.getFlag());
        } else {
            group.setHeaderLabel(-100, d, 0);
            group.headerEntry.setImageUrl(null);
        }

        long timeDiff = (date.getTime() - today.getTime());
        long delta = Math.abs(timeDiff);
        boolean nearIndex = false;

        // Same focus rule as the per-day mode, indexed into leagueHeaders.
        if (leagueHeaders.size() == 0) {
            nearIndex = true;
        } else {
            if (focusTimeDelta < 0) {
                if (delta < Math.abs(focusTimeDelta)) {
                    nearIndex = true;
                }
            } else {
                if (delta < Math.abs(focusTimeDelta)) {
                    // future dates win, past dates only within 5 days
                    if (timeDiff > 0) {
                        nearIndex = true;
                    } else {
                        if (delta < DAY_MILLIS * 5) {
                            nearIndex = true;
                        }
                    }

                }
            }
        }


        if (nearIndex) {
            if (!rebound) {
                headerText = (new SimpleDateFormat("dd MMM")).format(date);
            } else {
                headerText = d;
            }
            focusTimeDelta = timeDiff;
            focusIndex = insert;
        } else {
            if (insert <= focusIndex) {
                // insert before current focusIndex
                focusIndex++;
            }
        }

        leagueHeaders.add(insert, t);
        addChildAt(loaded ? insert + 1 : insert, group);
    }

    // ---- MatchListModel Filter
    public MatchListModel() {
        // today, tomorrow and yesterday are fixed once, here, as start-of-day values.
        today = startOfDay(System.currentTimeMillis());
        tomorrow = startOfDay(today.getTime() + DAY_MILLIS);
        yesterday = startOfDay(today.getTime() - DAY_MILLIS);
        focusIndex = 0;
        setPresenter(new MatchHeaderFactory(2));
    }

    @Override
    public void replaceItem(Item a) {
        MatchData item = (MatchData) a;
        // The section is created or skipped first, so a fitting DateSection is already among the
        // children when GroupNode.replaceItem sees the match.
        if (groupMode == 0) {
            addMatchByLeague(item);
        } else {
            addMatchByCompetition(item);
        }
        super.replaceItem(a);
    }

    @Override
    public boolean containsItem(Item a) {
        // Every match is accepted at this level, and compare returning 0 gives no order among
        // them.
        return true;
    }

    @Override
    public int compare(Item a, Item b) {
        return 0;
    }

    /**
     * Prefetches a country flag into the image disk cache, so section headers can show it at
     * once. A null or empty url is ignored.
     */
    public static void preloadFlag(String flagUrl) {
        if (AppHelper.isEmpty(flagUrl)) return;
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().prefetchToDiskCache(com.facebook.imagepipeline.request.ImageRequest.fromUri(flagUrl), null);
    }

    // ---- Inner class

    class DateSection extends MatchFilter {
        Date date;
        /**
         * Holds the competition id in the per-day mode and the league_id in league mode.
         */
        int competitionId;
        String label;
        String title;
        boolean expanded = false;

        public DateSection(Date d, String label, int competitionId, String title) {
            super();
            this.date = d;
            this.competitionId = competitionId;
            this.label = label;
            this.title = title;
        }


        public void markExpanded() {
            expanded = true;
        }

        @Override
        public boolean containsItem(Item item) {
            if (item == null) {
                return false;
            }
            MatchData mi = (MatchData) item;
            // Same start-of-day is required. An unexpanded section, from the per-day mode, takes
            // every match of its day, while an expanded one also needs league_id to equal
            // competitionId.
            return ((date.compareTo(toDate(mi.start_date)) == 0) && (!this.expanded || (competitionId == mi.league_id)));
        }

    }

}
