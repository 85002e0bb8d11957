/*
 * Holds the user's favourite matches, teams and competitions and saves them as one JSON string
 * under storageKey through AppHelper preferences. Matches are kept by id with a start time and a
 * type; teams and competitions are plain id lists. Each add or remove that changes the data sends
 * a notification with id 27 through the shared ListenerHub and then saves the whole JSON. The
 * constructor loads the saved data, which drops matches older than a week. It then registers a
 * FavoritesObserver that purges again when the day-0 range arrives and sets favourite flags when a
 * notification with id 29 succeeds.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.app.events.DataSink;
import com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub;
import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.app.events.Subscriber;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.ChangeType;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.model.Range;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesManager implements DataSink {

    private static DATA_TYPES favoriteType = DATA_TYPES.FAVORITE_DTYPE;

    /**
     * Keyed by match id. Each entry also holds its own matchId, and saveFavorites writes that
     * copy.
     */
    private HashMap<Integer, FavoriteEntry> matchFavorites;
    /**
     * These are lists, not sets: lookups scan them in order, and the add methods call contains
     * first to keep ids unique.
     */
    private ArrayList<Integer> teamIds;
    private ArrayList<Integer> competitionIds;
    ListenerHub dispatcher;

    private static String storageKey = "userFavorites";

    public FavoritesManager(ListenerHub dispatcher) {
        this.dispatcher = dispatcher;

        matchFavorites = new HashMap<Integer, FavoriteEntry>();
        teamIds = new ArrayList<Integer>();
        competitionIds = new ArrayList<Integer>();

        // Runs before the observer is registered, so this first purge measures against the clock
        // rather than a range.
        loadFavorites();

        // Add observer
        FavoritesObserver favoritesObserver = new FavoritesObserver(this);
        // The observer accepts range messages, handled in onData, and notifications with id 29,
        // handled in onEvent.
        favoritesObserver.addFilter(ItemRegistry.createMessageForType(0, DATA_TYPES.RANGE_DTYPE));
        favoritesObserver.addFilter(29);
        dispatcher.addListener(AppConstants.ApiConfig.getMethodName(27), favoritesObserver);
    }

    public void loadFavorites() {

        String savedFavorites = AppHelper.getPrefString(storageKey);

        try {
            // Expected shape:
            // {"matches":[{"match":id,"start":seconds,"type":n}],"teams":[ids],"competitions":[ids]}.
            // A missing key or malformed text throws and ends loading but keeps what was added
            // before; a string without "teams" loads the matches but no teams or competitions and
            // skips the purge.
            JSONObject jobj = new JSONObject(savedFavorites);
            JSONArray jarr = jobj.getJSONArray("matches");

            for (int i = 0; i < jarr.length(); i++) {

                JSONObject jref = jarr.getJSONObject(i);

                int id = jref.getInt("match");
                int start = jref.getInt("start");
                int type = jref.getInt("type");

                FavoriteEntry entry = new FavoriteEntry();
                entry.startTime = start;
                entry.matchId = id;
                entry.type = type;

                matchFavorites.put(
                        id,
                        entry
                );

            }

            jarr = jobj.getJSONArray("teams");

            for (int i = 0; i < jarr.length(); i++) {

                int id = jarr.getInt(i);
                teamIds.add(id);

            }


            jarr = jobj.getJSONArray("competitions");

            for (int i = 0, l = jarr.length(); i < l; i++) {

                int id = jarr.getInt(i);
                competitionIds.add(id);

            }

            // May call saveFavorites, which rewrites the stored string without the purged entries.
            purgeExpiredMatches();

        } catch (Exception e) {
            // The exception itself is dropped; it is reported through logEvent only when an app
            // instance exists.
            TorravioApp app = F24.peekInstance();
            if (app != null) {
                app.logEvent("preferences", "favorites");
            }
        }

    }

    public void saveFavorites() {
        try {
            // Every exception is swallowed, so a failure while building the JSON leaves the stored
            // string as it was.
            JSONObject jobj = new JSONObject();

            JSONArray jmarr = new JSONArray();
            // The "match" field comes from entry.matchId, not from the map key.
            for (Integer match : matchFavorites.keySet()) {
                FavoriteEntry entry = matchFavorites.get(match);
                JSONObject jentry = new JSONObject();
                jentry.put("match", entry.matchId);
                jentry.put("start", entry.startTime);
                jentry.put("type", entry.type);
                jmarr.put(jentry);
            }

            jobj.put("matches", jmarr);

            JSONArray jtarr = new JSONArray();
            for (Integer team : teamIds) {
                jtarr.put(team.intValue());
            }
            jobj.put("teams", jtarr);

            JSONArray jcarr = new JSONArray();
            for (Integer competition : competitionIds) {
                jcarr.put(competition.intValue());
            }
            jobj.put("competitions", jcarr);

            String saveString = jobj.toString();
            AppHelper.putPrefString(storageKey, saveString);
        } catch (Exception e) {
        }
    }

    // Match things
    public boolean isFavoriteMatch(MatchData match) {
        // Checks only the teams and the competition, not stored match entries, and needs teamHome,
        // teamGuest and competition to be non-null.
        return isTeamFavorite(match.teamHome.id) || isTeamFavorite(match.teamGuest.id) || isCompetitionFavorite(match.competition.id);
    }

    /**
     * True when the match has its own entry with type 0, the value addMatchAsFavorite stores,
     * or when either team or its competition is a favourite. A null team or competition just
     * counts as not favourite.
     */
    public boolean isIncludedInFavorites(MatchData match) {

        boolean inFavoritesByMatch = false;
        FavoriteEntry fav = matchFavorites.get(match.id);
        if (fav != null && fav.type == 0) {
            inFavoritesByMatch = true;
        }

        boolean inFavoritesByTeam = (match.teamHome != null && isTeamFavorite(match.teamHome.id)) ||
                (match.teamGuest != null && isTeamFavorite(match.teamGuest.id));
        boolean inFavoritesByCompetition = match.competition != null && isCompetitionFavorite(match.competition.id);
        return inFavoritesByMatch || inFavoritesByTeam || inFavoritesByCompetition;

    }

    // Matches
    FavoriteEntry getMatchEntry(int id) {
        return matchFavorites.get(id);
    }

    /**
     * Stores type. An existing entry keeps its original start time and only takes the new
     * type. The start time drives the one-week purge.
     */
    public void addMatch(MatchData match, int type) {
        FavoriteEntry favorite = getMatchEntry(match.id);
        if (favorite == null) {
            FavoriteEntry entry = new FavoriteEntry();
            entry.startTime = match.start_date;
            entry.matchId = match.id;
            entry.type = type;
            matchFavorites.put(match.id, entry);
        } else {
            favorite.type = type;
        }

        // One notification keyed by the match id goes out three times: with the match as ADDED
        // data, then as data ready, then as API success.
        Notification nty = ItemRegistry.createMessageWithInt(27, Integer.valueOf(match.id), DATA_TYPES.MATCH_DTYPE);

        dispatcher.dispatchData(match, ChangeType.ADDED, nty);
        dispatcher.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, nty);
        dispatcher.dispatch(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, nty);

        // Saves even when an existing entry only changed its type.
        saveFavorites();
    }

    public void addMatchAsFavorite(MatchData match) {
        addMatch(match, 0);
    }

    public void removeMatch(MatchData match) {

        FavoriteEntry favorite = matchFavorites.get(match.id);
        if (favorite != null) {
            // Mark as removed
            favorite.type = 1;

            matchFavorites.remove(match.id);

            Notification nty = ItemRegistry.createMessageWithInt(27, Integer.valueOf(match.id), DATA_TYPES.MATCH_DTYPE);
            dispatcher.dispatchData(match, ChangeType.REMOVED, nty);
            dispatcher.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, nty);
            dispatcher.dispatch(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, nty);

            saveFavorites();
        }
    }

    public void removeMatchesOfDay(int day) {
        AppContext context        = AppContext.getInstance();
        Range dayRange             = context.getRangeCache().getRange(day);

        boolean needSave = false;

        // With no favourite matches or no cached range for the day, nothing is sent at all, not
        // even the final API-success message.
        if (matchFavorites != null && matchFavorites.size() > 0 && dayRange != null) {
            Notification nty = ItemRegistry.createMessageForType(27, DATA_TYPES.MATCH_DTYPE);

            Iterator<Integer> it = matchFavorites.keySet().iterator();
            while(it.hasNext()) {
                FavoriteEntry entry = matchFavorites.get(it.next());
                // Entries whose match the request dispatcher does not hold are skipped and stay
                // favourite.
                MatchData match       = (MatchData)context.getRequestDispatcher().getItem(entry.matchId);
                if (match != null) {
                    // The range is half-open: with start 1000 and end 87400, a match at 1000 is
                    // removed and one at 87400 is kept.
                    if (match.start_date >= dayRange.start && match.start_date < dayRange.end) {
                        entry.type = 1;
                        context.getStartManager().setMatchNotifications(entry.matchId, 0);
                        // Removing through the iterator keeps the keySet loop valid while entries
                        // are dropped.
                        it.remove();
                        match.setRemovedFromFavorites();
                        // The entry is already gone, so this is true only when a team or the
                        // competition still makes the match a favourite; in that case no REMOVED
                        // data is sent.
                        if (!isIncludedInFavorites(match)) {
                            dispatcher.dispatchData(match, ChangeType.REMOVED, nty);
                            dispatcher.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, nty);
                        }
                        needSave = true;
                    }
                }
            }

            // Sent once after the loop, even when no match fell inside the day.
            dispatcher.dispatch(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, nty);

            if (needSave) {
                saveFavorites();
            }
        }
    }

    // Teams
    public boolean isTeamFavorite(int id) {
        if (teamIds != null) {
            for (Integer team : teamIds) {
                if (team.intValue() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addTeam(int id) {
        addTeamWithNotify(id, true);
    }

    public void addTeamWithNotify(int id, boolean notify) {
        // contains boxes id and compares it with equals, so adding a duplicate changes nothing,
        // notifies nothing and saves nothing.
        if (!teamIds.contains(id)) {
            teamIds.add(id);

            if (notify) {
                AppContext context = AppContext.getInstance();
                TeamData team = context.getTeamRepository().findTeam(id);
                Notification nty = ItemRegistry.createMessageForType(
                        27,
                        DATA_TYPES.TEAM_DTYPE
                );

                // Team listeners receive UPDATED here, while the async request below reports
                // ADDED.
                dispatcher.dispatchData(team, ChangeType.UPDATED, nty);
                dispatcher.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, nty);

                context.getRequestDispatcher().notifyTeamAsync(id, 27, ChangeType.ADDED);

            }

            // Saved whether or not notify is set.
            saveFavorites();
        }
    }

    public void removeTeam(int id) {
        for (Integer team : teamIds) {
            if (team.intValue() == id) {
                AppContext context = AppContext.getInstance();
                TeamData data = context.getTeamRepository().findTeam(id);
                // team is an Integer, so this calls remove(Object) and removes by value; passing
                // the int id would call remove(int) and remove by index. The break below must
                // follow at once because the list changed inside its own for-each loop.
                teamIds.remove(team);

                Notification nty = ItemRegistry.createMessageForType(
                        27,
                        DATA_TYPES.TEAM_DTYPE
                );

                dispatcher.dispatchData(data, ChangeType.UPDATED, nty);
                dispatcher.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, nty);

                // Here the save comes before the async request, the reverse of the order in
                // addTeamWithNotify.
                saveFavorites();

                context.getRequestDispatcher().notifyTeamAsync(id, 27, ChangeType.REMOVED);

                break;
            }
        }
    }

    // Competitions
    public boolean isCompetitionFavorite(int id) {
        if (competitionIds != null) {
            for (Integer competition : competitionIds) {
                if (competition.intValue() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addCompetition(int id) {
        addCompetitionWithNotify(id, true);
    }

    public void addCompetitionWithNotify(int id, boolean notify) {
        if (!competitionIds.contains(id)) {
            competitionIds.add(id);

            if (notify) {
                AppContext context = AppContext.getInstance();
                CompetitionData comp = context.getCacheManager().getCompetition(id);
                Notification nty = ItemRegistry.createMessageForType(
                        27,
                        DATA_TYPES.COMPETITION_DTYPE
                );

                // As for teams, listeners receive UPDATED while the async request reports ADDED;
                // the save below runs whether or not notify is set.
                dispatcher.dispatchData(comp, ChangeType.UPDATED, nty);
                dispatcher.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, nty);

                context.getRequestDispatcher().notifyCompetitionAsync(id, 27, ChangeType.ADDED);
            }

            saveFavorites();
        }
    }

    public void removeCompetition(int id) {
        for (Integer competition : competitionIds) {
            if (competition.intValue() == id) {
                AppContext context = AppContext.getInstance();
                CompetitionData data = context.getCacheManager().getCompetition(id);
                // The same rule as removeTeam: remove(Object) by value, then an immediate break
                // because the list was changed during iteration.
                competitionIds.remove(competition);

                Notification nty = ItemRegistry.createMessageForType(
                        27,
                        DATA_TYPES.COMPETITION_DTYPE
                );

                dispatcher.dispatchData(data, ChangeType.UPDATED, nty);
                dispatcher.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, nty);

                saveFavorites();

                context.getRequestDispatcher().notifyCompetitionAsync(id, 27, ChangeType.REMOVED);

                break;
            }
        }
    }

    public void purgeMatchesBeforeRange(Range range) {
        Iterator<Integer> it = matchFavorites.keySet().iterator();

        boolean somePurged = false;

        while(it.hasNext()) {
            FavoriteEntry entry = matchFavorites.get(it.next());
            // The cutoff is one week before range.start, not before now. With range.start
            // 1,000,000 it is 395,200, and an entry starting at exactly 395,200 is dropped because
            // the test is <=.
            if (entry.startTime <= (range.start - 604800)) {
                it.remove();

                somePurged = true;
            }
        }

        if (somePurged) {
            saveFavorites();
        }
    }

    public void purgeExpiredMatches() {
        Iterator<Integer> it = matchFavorites.keySet().iterator();

        boolean somePurged = false;
        // Seconds since the epoch, the same unit as FavoriteEntry.startTime.
        long timestamp = System.currentTimeMillis() / 1000L;

        while(it.hasNext()) {
            FavoriteEntry entry = matchFavorites.get(it.next());
            // Drop matches that started more than a week ago
            if (entry.startTime <= (timestamp - 604800L)) {
                it.remove();

                somePurged = true;
            }
        }

        if (somePurged) {
            saveFavorites();
        }
    }

    // Marks checked favorites and purges old matches when the first day range arrives
    protected class FavoritesObserver extends Subscriber {
        /**
         * The sink passed in is the enclosing manager; onData calls purgeMatchesBeforeRange on the
         * outer instance directly.
         */
        DataSink listener;
        public FavoritesObserver(DataSink sink) {
            this.listener = sink;
        }

        /**
         * Handles only API success with id 29. It parses the key as an item id and, by item type,
         * flags the item as favourite when the start manager reports notifications for it. Any
         * exception, such as a non-numeric key or an item that cannot be found, is swallowed and
         * the event is ignored.
         */
        @Override
        public void onEvent(MsgStatus status, Notification received, int changeType, String message) {
            int id = received.getId();
            switch (status) {
                case NTFY_MSG_STATUS_API_SUCCESS:
                    if (id == 29) {
                        DATA_TYPES type = received.getType();
                        try {
                            Integer itemId = Integer.valueOf(received.getKey());
                            if (type == DATA_TYPES.MATCH_DTYPE) {
                                MatchData match = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem(itemId.intValue());
                                // Only a mask above zero marks the match.
                                if (AppContext.getInstance().getStartManager().resolveMatchMask(match) > 0) {
                                    match.setFavorite(true);
                                }
                            } else if (type == DATA_TYPES.COMPETITION_DTYPE) {
                                if (AppContext.getInstance().getStartManager().hasCompetitionNotifications(itemId.intValue())) {
                                    CompetitionData comp = AppContext.getInstance().getCacheManager().getCompetition(itemId);
                                    comp.setFavorite(true);
                                }
                            } else if (type == DATA_TYPES.TEAM_DTYPE) {
                                if (AppContext.getInstance().getStartManager().hasTeamNotifications(itemId.intValue())) {
                                    TeamData team = AppContext.getInstance().getTeamRepository().findTeam(itemId.intValue());
                                    team.setFavorite(true);
                                }
                            }
                        } catch (Exception nfe) {
                            // continue
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Only the range for day 0 triggers a purge, measured from that range's start.
         */
        @Override
        public void onData(Object data, ItemRegistry.ChangeType change, Notification received) {
            // Elements observed
            DATA_TYPES type = received.getType();
            switch (type) {
                case RANGE_DTYPE:
                    if (((Range)data).day == 0) {
                        purgeMatchesBeforeRange((Range)data);
                    }
                    break;
                default:
                    break;
            }
        }


    }

    @Override
    public void onType(DATA_TYPES type) {

    }

    @Override
    public void onKey(String key) {

    }

    @Override
    public void onKeyValue(String key, String item) {

    }

    @Override
    public void onRemove(String key) {

    }

    @Override
    public void onReset() {

    }
}
