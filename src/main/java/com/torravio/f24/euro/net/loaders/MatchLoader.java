/*
 * Keeps the in-memory set of matches inherited from ItemRegistry, guarded by its lock, and serves
 * as the REST callback for every match-related request. The load methods post a loading status and
 * ask RestManager for data, passing this object as the callback. onSuccess dispatches on
 * cmd.requestId to a handler that merges the response into this registry and into the country,
 * competition, league and team stores held by AppContext, then posts a success status. Day ranges
 * in the shared range cache decide whether a day is replayed from memory through notifyRange or
 * fetched again. The notify methods build filtered lists under the lock, and their Async variants
 * run them on a new thread.
 */
package com.torravio.f24.euro.net.loaders;

import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.net.rest.RestRequest;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.AdvertsingData;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.JsonResponse.ListMatchActions;
import com.torravio.f24.euro.data.model.JsonResponse.ListOdds;
import com.torravio.f24.euro.data.model.JsonResponse.ListPredictions;
import com.torravio.f24.euro.data.model.JsonResponse.MatchOddsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.MatchUpdateResponse;
import com.torravio.f24.euro.data.model.JsonResponse.MatchesOddsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.MatchesResponse;
import com.torravio.f24.euro.data.model.JsonResponse.OddInfo;
import com.torravio.f24.euro.data.model.JsonResponse.OddsIconList;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchActionsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchDetailsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchOddsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchPredictionsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchStatsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchUpdateResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchesOddsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchesResponse;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.model.OddInterface;
import com.torravio.f24.euro.data.model.Range;
import com.torravio.f24.euro.data.model.Statistics.MatchStats;
import com.torravio.f24.euro.data.model.Statistics.UnderOver;
import com.torravio.f24.euro.data.model.Status;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.data.model.TeamStandingInfo;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.net.RestManager;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registry typed MATCH_DTYPE. compareItems decides how each incoming match changes the stored one
 * when a list or item is merged.
 */
public class MatchLoader extends ItemRegistry {
    /**
     * Icon list replaced by each handleOddsResponse. findAdResource scans it for an entry with a
     * matching resource tag.
     */
    public OddsIconList oddsIcons;
    /**
     * Assets from the latest single-match odds response. Each such response overwrites them.
     */
    public OddInterface oddsAssets;
    /**
     * Null until an odds list response arrives and null again after clearOdds. It is read and
     * written under lock, except for the log line in handleOddsResponse.
     */
    ListOdds oddsList;
    /**
     * Set once, so message 1004 is sent at most once per instance, and only after a campaign
     * exists.
     */
    boolean readyNotified = false;
    private int lastRequestId = -1;
    /**
     * Counts consecutive failures of request id 6 and sets the retry delay in onError. A
     * successful request id 4 or 6 with a result resets it to 0. It is volatile so a value written
     * on one thread is visible on others.
     */
    private volatile int retryCount = 0;

    public MatchLoader(ListenerHub notifier) {
        super();
        setDataType(DATA_TYPES.MATCH_DTYPE);
        setNotifier(notifier);
        setParent(this);
    }

    /**
     * Builds a tag from the match's odds, TV and playing flags and returns the resource of the
     * first icon entry carrying that tag. It returns null for a null match, a match with neither
     * odds nor TV, no icons loaded, or no entry with the tag.
     */
    public String findAdResource(MatchData m) {
        String res = null;
        synchronized (lock) {
            String part = null;
            if(m != null) {
                // Worked example: a match with odds and TV that is playing gives "livebettv", and
                // the same match not playing gives "bettv". Odds alone gives "livebet" or "bet",
                // and TV alone gives "tv".
                if(m.hasOdds() && m.hasTv()) {
                    if(m.isPlaying()) {
                        part = "livebettv";
                    } else {
                        part = "bettv";
                    }
                } else if(m.hasOdds()) {
                    if(m.isPlaying()) {
                        part = "livebet";
                    } else {
                        part = "bet";
                    }
                } else if(m.hasTv()) {
                    part = "tv";
                }
                if(part != null && oddsIcons != null && oddsIcons.list != null) {
                    for(AdvertsingData a : oddsIcons.list) {
                        if(a.getResourceTag(part) != null) {
                            return a.getResource();
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Returns null before any odds list has been handled or after clearOdds.
     */
    public OddInfo getOddInfo(int id) {
        synchronized (lock) {
            if(oddsList != null) {
                return oddsList.get(id);
            }
        }
        return null;
    }

    /**
     * Detaches each odd from its match by id before dropping the list, so stored matches no longer
     * hold odds from the discarded list. Ids with no loaded match are skipped.
     */
    public void clearOdds() {
        synchronized (lock) {
            if(oddsList != null) {
                for(OddInfo oi : oddsList.list) {
                    MatchData md = (MatchData)items.get(oi.id);
                    if(md != null) {
                        md.setOdds(null);
                    }
                }
            }
            oddsList = null;
        }
    }

    @Override
    public ChangeType compareItems(Item _old, Item _new, Object userData) {
        ChangeType res;
        MatchData old = (MatchData)_old;
        MatchData m = (MatchData)_new;
        m.complete();
        if(_old == null) {
            m.checkEnd();
            res = ChangeType.ADDED;
        } else {
            switch(old.updateWithMatch(m)) {
                case -1:
                    res = ChangeType.REMOVED;
                    break;
                case 0:
                    res = ChangeType.NOTMODIFIED;
                    break;
                default:
                    res = ChangeType.UPDATED;
            }
        }
        return res;
    }

    /**
     * A null day disables the range filter, so every loaded match of the competition is
     * considered. Nothing is sent when no match qualifies.
     */
    public void notifyCompetition(Integer day, final Integer id, final int msg, final ChangeType oldType) {
        // A null id sends nothing.
        if(id == null) {
            return;
        }
        synchronized (lock) {
            Range r = null;
            // A day whose range is not in the cache also leaves r null, so that call falls back to
            // every match of the competition.
            if(day != null) {
                r = AppContext.getInstance().getRangeCache().getRange(day);
            }

            ArrayList res = new ArrayList<>();
            for(Integer matchId : items.keySet()) {
                MatchData m = (MatchData)items.get(matchId);
                if(r == null || m.isInRange(r)) {
                    if(m.competition != null && m.competition.id == id) {
                        res.add(m);
                    }
                }
            }
            if(res.size() > 0) {
                // The notification text is the competition id, so id 12 gives "12".
                Notification not = new Notification(msg, DATA_TYPES.MATCH_DTYPE, id.toString());
                notifyListChangeFull(not, oldType, res, true);
            }
        }
    }

    /**
     * Runs notifyCompetition on a new thread with no day filter and returns at once. The lock
     * taken inside serialises it with other registry access.
     */
    public void notifyCompetitionAsync(final int id, final int msg, final ChangeType oldType) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                notifyCompetition(null, id, msg, oldType);
            }
        };
        new Thread(cmd).start();
    }

    /**
     * A match qualifies when either the home or the guest side has the team id. A null day
     * disables the range filter.
     */
    public void notifyTeam(Integer day, final Integer id, final int msg, final ChangeType oldType) {
        if(id == null) {
            return;
        }
        synchronized (lock) {
            // As in notifyCompetition, a day missing from the range cache leaves r null and
            // disables the filter.
            Range r = null;
            if(day != null) {
                r = AppContext.getInstance().getRangeCache().getRange(day);
            }

            ArrayList res = new ArrayList<>();
            for(Integer matchId : items.keySet()) {
                MatchData m = (MatchData)items.get(matchId);
                if(r == null || m.isInRange(r)) {
                    if((m.home != null && m.home.team_id == id) ||
                            (m.guest != null && m.guest.team_id == id)) {
                        res.add(m);
                    }
                }
            }
            if(res.size() > 0) {
                Notification not = new Notification(msg, DATA_TYPES.MATCH_DTYPE, id.toString());
                notifyListChangeFull(not, oldType, res, true);
            }
        }
    }

    /**
     * Runs notifyTeam on a new thread with no day filter, covering every loaded match of the team.
     */
    public void notifyTeamAsync(final int id, final int msg, final ChangeType oldType) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                notifyTeam(null, id, msg, oldType);
            }
        };
        new Thread(cmd).start();
    }

    /**
     * Collects the loaded matches inside the range and the distinct competitions they belong to,
     * using contains and therefore equals. Competitions are sent first under COMPETITION_DTYPE,
     * then the matches. Both use ADDED, message 5 and the range day as text.
     */
    public void notifyRange(Range r) {
        synchronized (lock) {
            ArrayList compList = new ArrayList<>();
            ArrayList arr = new ArrayList<>();
            MatchData md;
            for(Integer id : items.keySet()) {
                md = (MatchData)items.get(id);
                // Every stored item is cast to MatchData and checked, so the registry must hold
                // only matches.
                if(md.isInRange(r)) {
                    arr.add(md);
                    if(md.competition != null && !compList.contains(md.competition)) {
                        compList.add(md.competition);
                    }
                }
            }
            Notification not = new Notification(5, DATA_TYPES.MATCH_DTYPE, Integer.valueOf(r.day).toString());
            if(compList.size() > 0) {
                Notification notComp = new Notification(5, DATA_TYPES.COMPETITION_DTYPE, Integer.valueOf(r.day).toString());
                notifyListChangeFull(notComp, ChangeType.ADDED, compList, true);
            }
            if(arr.size() > 0) {
                notifyListChangeFull(not, ChangeType.ADDED, arr, true);
            }
            // The success status is posted even when nothing matched, so a loading status posted
            // by loadMatches or loadMatchesForDay is always followed by a success.
            notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, not);
        }
    }

    /**
     * Used when a day's range is already cached, so the caller returns while the replay runs on
     * its own thread.
     */
    public void notifyRangeAsync(final Range r) {
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                notifyRange(r);
            }
        };
        new Thread(cmd).start();
    }

    /**
     * Returns true only when the range cache reports that it stored the range. The previous type
     * is read first because updateRange replaces the cached entry, and the old and new types are
     * both handed to onRangeChanged. When the cache rejects the range, a day that was absent
     * before gets ADDED and applyRange, while a day already present gets nothing.
     */
    boolean updateRange(Range r) {
        boolean res = true;
        boolean isAdd = false;
        int type = 0;
        // type stays 0 for a day not yet in the cache.
        if(AppContext.getInstance().getRangeCache().getRange(r.day) == null) {
            isAdd = true;
        } else {
            type = AppContext.getInstance().getRangeCache().getRange(r.day).type;
        }
        Notification not = new Notification(6, DATA_TYPES.RANGE_DTYPE, Integer.valueOf(r.day).toString());
        if(AppContext.getInstance().getRangeCache().updateRange(r)) {
            // The cache manager and team repository are cleared whenever a range is stored.
            AppContext.getInstance().getCacheManager().clear();
            AppContext.getInstance().getTeamRepository().clear();
            AppContext.getInstance().getConfigStore().onRangeChanged(r, type, r.type);
            notifyChange(r, ChangeType.UPDATED, not);
        } else {
            res = false;
            if(isAdd) {
                notifyChange(r, ChangeType.ADDED, not);
                AppContext.getInstance().getConfigStore().applyRange(r);
            }
        }
        return res;
    }

    /**
     * Day 0's range decides the path. When it is cached and full is false, the stored matches are
     * replayed on a new thread. Otherwise today's matches are requested. The loading status goes
     * out first on both paths, and both paths later post a success status.
     */
    public void loadMatches(boolean full) {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageDefault(4));

        Range r = AppContext.getInstance().getRangeCache().getRange(0);
        if(r != null && !full) {
            notifyRangeAsync(r);
        } else {
            RestManager.getInstance().requestMatchesToday(this);
        }
    }

    /**
     * Never forces a request. It replays from memory whenever day 0 is cached.
     */
    public void refresh() {
        loadMatches(false);
    }

    /**
     * day must be non-null because it is turned into text for both the message and the request. A
     * cached range is replayed instead of fetched.
     */
    public void loadMatchesForDay(Integer day) {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageText(5, day.toString()));
        //check if not already loaded
        Range r = AppContext.getInstance().getRangeCache().getRange(day);
        if(r != null) {
            notifyRangeAsync(r);
        } else {
            RestManager.getInstance().requestMatchesForDay(this, day.toString());
        }
    }

    /**
     * A full load sends 0 as the time, and otherwise the status field update_matches is used. The
     * long is cast to int, so only its low 32 bits are sent.
     */
    public void loadUpdates(boolean isFull) {
        long lastUpdate = AppContext.getInstance().getStatus().update_matches;
        Integer updateTime = (int)(isFull ? 0 : lastUpdate);
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageDefault(6));
        RestManager.getInstance().requestMatchesUpdate(this, updateTime.toString());
    }

    /**
     * Without a publisher id under "main", nothing is requested and no status is posted.
     */
    public void loadMain() {
        String pId = getPublisherId("main");
        if(pId != null) {
            notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageDefault(7));
            RestManager.getInstance().requestMatchesOdds(this, pId);
        }
    }

    public void loadMatchUpdate(int matchId) {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageDefault(11));
        RestManager.getInstance().requestMatchUpdate(this, matchId);
    }

    /**
     * The publisher value is read as a Double, as numbers parsed from JSON commonly are, and
     * rounded. 42.0 gives "42" and 41.6 also gives "42". A value of another type makes the cast
     * throw ClassCastException. A missing tag or a missing publisher gives null.
     */
    public String getPublisherId(String tag) {
        HashMap<String, Object> hm = AppContext.getInstance().getCampaignStore().getExtraInfo(tag);
        if(hm != null) {
            Double pId = (Double)hm.get("publisher");
            return pId != null ? Integer.valueOf((int)Math.round(pId)).toString() : null;
        }
        return null;
    }

    /**
     * Like loadMain, this is gated on a publisher id, here under the "odds" tag.
     */
    public void loadOdds(int matchId) {
        String pId = getPublisherId("odds");
        if(pId != null) {
            notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageInt(9, matchId));
            RestManager.getInstance().requestMatchOdds(this, matchId, pId);
        }
    }

    public void loadDetails(int matchId) {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageInt(10, matchId));
        RestManager.getInstance().requestMatchDetails(this, matchId);
    }

    public void loadMatchActions(int matchId) {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageInt(11, matchId));
        RestManager.getInstance().requestMatchActions(this, matchId);
    }

    public void loadPredictions(int matchId) {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageInt(12, matchId));
        RestManager.getInstance().requestMatchPredictions(this, matchId);
    }

    /**
     * The winner text is passed to the request unchanged. The result arrives through onSuccess
     * with request id 13, which only posts the success status.
     */
    public void addPrediction(int matchId, String winner) {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageInt(13, matchId));
        RestManager.getInstance().requestMatchPredictionsAdd(this, matchId, winner);
    }

    public void loadCompetitionFixture(int competitionId) {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageInt(17, competitionId));
        RestManager.getInstance().requestCompetitionFixture(this, competitionId);
    }

    public void loadTeamMatches(int teamId) {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageInt(22, teamId));
        RestManager.getInstance().requestTeamMatches(this, teamId);
    }

    public void loadMatchNotification(Integer matchId, Integer mask) {
        // The message text joins the id and the mask, so match 3 and mask 2 give "3@@@2".
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageText(15, matchId + "@@@" + mask));
        RestManager.getInstance().requestMatchNotification(this, matchId, mask.toString());
    }

    /**
     * Stores the server status when present. The day is taken from cmd.tag and defaults to 0 when
     * the tag is null. Each non-empty section goes to its store with a notification whose payload
     * is that day.
     */
    private void handleMatchesResponse(RestRequest cmd, MatchesResponse mr) {
        boolean newRange = false;
        if(mr.status != null) {
            Status data = mr.status;
            AppContext.getInstance().setStatus(data);
        }
        Integer day = 0;
        String param = cmd.tag;
        if(param != null) {
            // A tag that is not an integer throws NumberFormatException here, before anything is
            // stored.
            day = Integer.parseInt(param);
        }

        if(mr.range != null) {
            Range r = mr.range;
            // The server range is stamped with the request's day before caching, so day 0 requests
            // are cached under 0.
            r.day = day;
            newRange = updateRange(r);
        }

        Long time = System.currentTimeMillis();

        Notification not;

        if(mr.countries != null && mr.countries.list.size() > 0) {
            not = createMessageWithType(cmd, DATA_TYPES.COUNTRY_DTYPE);
            not.setPayload(day);
            // The flag passed to countries differs from the one passed to the other sections.
            // Request 4 with a new range gives false here and true for the other sections. Request
            // 6 with no new range gives false everywhere. Request 6 with a new range gives false
            // here and true elsewhere.
            AppContext.getInstance().getCountryLoader().updateListWithStatus(not, mr.countries.list, cmd.requestId != 6 && !newRange, false);
        }

        if(mr.competitions != null && mr.competitions.list.size() > 0) {
            not = createMessageWithType(cmd, DATA_TYPES.COMPETITION_DTYPE);
            not.setPayload(day);
            AppContext.getInstance().getCacheManager().updateListWithStatus(not, mr.competitions.list, cmd.requestId != 6 || newRange, false);
            if(AppConstants.staging) {
                if(cmd.requestId == 4) {
                    AppHelper.logDebug("FILTER_COMPS resp_count: " + mr.competitions.list.size());
                }
            }
        }

        if(mr.leagues != null && mr.leagues.list.size() > 0) {
            not = createMessageWithType(cmd, DATA_TYPES.LEAGUE_DTYPES);
            not.setPayload(day);
            AppContext.getInstance().getLeagueLoader().updateListWithStatus(not, mr.leagues.list, cmd.requestId != 6 || newRange, false);
            if(AppConstants.staging) {
                if(cmd.requestId == 4) {
                    AppHelper.logDebug("FILTER_COMPS resp_count: " + mr.competitions.list.size());
                }
            }
        }

        if(mr.teams != null && mr.teams.list.size() > 0) {
            // Teams are filed under the request's day, unlike the head-to-head path, which passes
            // null.
            AppContext.getInstance().getTeamRepository().putAll(mr.teams.list, day);
        }

        if(mr.matches != null && mr.matches.list.size() > 0) {
            // Matches go through this registry's own updateListWithStatus, so compareItems decides
            // ADDED, UPDATED, REMOVED or NOTMODIFIED for each one.
            updateListWithStatus(createMessage(cmd), mr.matches.list, cmd.requestId != 6 || newRange, true);
        }
    }

    /**
     * Same sections as handleMatchesResponse, but stored with plain updateList or putAll with a
     * null day. It does not touch the status or the range cache. Only the head-to-head data from
     * statistics comes through here.
     */
    private void cacheMatchesResponse(RestRequest cmd, MatchesResponse mr) {
        if(mr.countries != null && mr.countries.list.size() > 0) {
            AppContext.getInstance().getCountryLoader().updateList(createMessageWithType(cmd, DATA_TYPES.COUNTRY_DTYPE), mr.countries.list);
        }

        if(mr.competitions != null && mr.competitions.list.size() > 0) {
            AppContext.getInstance().getCacheManager().updateList(createMessageWithType(cmd, DATA_TYPES.COMPETITION_DTYPE), mr.competitions.list);
        }

        if(mr.leagues != null && mr.leagues.list.size() > 0) {
            AppContext.getInstance().getLeagueLoader().putAll(mr.leagues.list, null);
        }

        if(mr.teams != null && mr.teams.list.size() > 0) {
            AppContext.getInstance().getTeamRepository().putAll(mr.teams.list, null);
        }

        if(mr.matches != null && mr.matches.list.size() > 0) {
            updateList(createMessage(cmd), mr.matches.list);
        }
    }

    /**
     * Replaces the odds list and attaches each odd to the loaded match with the same id. Odds for
     * matches not loaded stay reachable only through getOddInfo.
     */
    private void handleOddsResponse(RestRequest cmd, MatchesOddsResponse odds) {
        synchronized (lock) {
            oddsList = odds.matches;
            MatchData md;
            for (OddInfo mo : oddsList.list) {
                md = (MatchData)items.get(mo.id);
                if(md != null) {
                    md.setOdds(mo);
                }
            }
        }
        AppHelper.logDebug("ODDS matches found " + oddsList.list.size());
        // The icons are set after the lock is released. DATA_READY is dispatched before onSuccess
        // posts the success status.
        oddsIcons = odds.getIcons();
        if(notifier != null) {
            notifier.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, createMessage(cmd));
        }
    }

    /**
     * The match id comes from cmd.tag, and the match is looked up through the request dispatcher
     * rather than this registry's items. A change is sent only when detailsUpdate reports more
     * than 0 changes.
     */
    private void handleUpdateResponse(RestRequest cmd, MatchUpdateResponse mr) {
        int matchId = Integer.parseInt(cmd.tag);
        MatchData md = (MatchData)AppContext.getInstance().getRequestDispatcher().getItem(matchId);
        if(md.detailsUpdate(mr.match) > 0) {
            notifyChange(md, ChangeType.UPDATED, createMessage(cmd));
        }
    }

    /**
     * Stores the odds directly on the match without a change notification. Listeners learn of it
     * through the success status that onSuccess posts next.
     */
    private void handleMatchOddsResponse(RestRequest cmd, MatchOddsResponse mr) {
        oddsAssets = mr.assets;
        int matchId = Integer.parseInt(cmd.tag);
        MatchData md = (MatchData)AppContext.getInstance().getRequestDispatcher().getItem(matchId);
        md.odds = mr.odds;
    }

    /**
     * Actions are added to the match found by the id in cmd.tag. There is no change notification
     * apart from the success status.
     */
    private void handleActionsResponse(RestRequest cmd, ListMatchActions actions) {
        int matchId = Integer.parseInt(cmd.tag);
        MatchData md = (MatchData)AppContext.getInstance().getRequestDispatcher().getItem(matchId);
        md.addActions(actions);
    }

    /**
     * A null match does nothing. Otherwise the head-to-head block, or an empty response when it is
     * absent, feeds the country, competition, league and team stores without status messages. A
     * match that is not known yet is added as received. A known match has the details copied into
     * it and is re-registered, so existing references see the new data. The statistics are applied
     * last.
     */
    private void handleDetailsResponse(RestRequest cmd, MatchData m) {
        if(m != null) {
            // Falling back to an empty MatchesResponse lets the four section checks below simply
            // skip.
            MatchesResponse mr = m.statistics != null && m.statistics.head_to_head != null ? m.statistics.head_to_head : new MatchesResponse();
            if(mr.countries != null && mr.countries.list.size() > 0) {
                AppContext.getInstance().getCountryLoader().updateList(createMessageWithType(cmd, DATA_TYPES.COUNTRY_DTYPE), mr.countries.list);
            }

            if(mr.competitions != null && mr.competitions.list.size() > 0) {
                AppContext.getInstance().getCacheManager().updateList(createMessageWithType(cmd, DATA_TYPES.COMPETITION_DTYPE), mr.competitions.list);
            }

            if(mr.leagues != null && mr.leagues.list.size() > 0) {
                AppContext.getInstance().getLeagueLoader().putAll(mr.leagues.list, null);
            }

            if(mr.teams != null && mr.teams.list.size() > 0) {
                AppContext.getInstance().getTeamRepository().putAll(mr.teams.list, null);
            }

            MatchData md = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem(m.id);
            if (md == null) {
                updateItem(createMessage(cmd), m, true);
            } else {
                md.updateDetails(m);
                updateItem(createMessage(cmd), md, true);
            }
            handleStatsResponse(cmd, m.statistics);
        }
    }

    /**
     * Like the actions handler, this adds predictions to the match found by the id in cmd.tag,
     * with no change notification.
     */
    private void handlePredictionsResponse(RestRequest cmd, ListPredictions predictions) {
        int matchId = Integer.parseInt(cmd.tag);
        MatchData md = (MatchData)AppContext.getInstance().getRequestDispatcher().getItem(matchId);
        md.addPredictions(predictions);
    }

    /**
     * Does nothing when statistics is null. Otherwise it marks the match as having stats, copies
     * under/over figures, last results and standings onto the teams, and stores head-to-head data
     * without notifications.
     */
    private void handleStatsResponse(RestRequest cmd, MatchStats statistics) {
        int matchId = Integer.parseInt(cmd.tag);
        MatchData md = (MatchData)AppContext.getInstance().getRequestDispatcher().getItem(matchId);
        TeamData team;
        if(statistics != null) {
            md.stats = true;
            if (statistics.under_over != null) {
                HashMap<Integer, UnderOver> uo = statistics.under_over;
                for (Integer id : uo.keySet()) {
                    // Teams missing from the team repository are skipped. The same applies to
                    // results and standings below.
                    team = AppContext.getInstance().getTeamRepository().findTeam(id);
                    if (team != null) {
                        team.underOver(uo.get(id));
                    }
                }
            }

            if(statistics.results != null) {
                HashMap<Integer, String[]> results = statistics.results;
                for(Integer id : results.keySet()) {
                    team = AppContext.getInstance().getTeamRepository().findTeam(id);
                    if (team != null) {
                        team.last_results = results.get(id);
                    }
                }
            }

            if(statistics.head_to_head != null) {
                cacheMatchesResponse(cmd, statistics.head_to_head);
            }

            if(statistics.standings != null) {
                // Each standing row goes to the team with the row's team_id, matched the same way
                // as the map keys above.
                for(TeamStandingInfo s : statistics.standings.list) {
                    team = AppContext.getInstance().getTeamRepository().findTeam(s.team_id);
                    if(team != null) {
                        team.addTable(s);
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(RestRequest cmd, Object resp) {
        switch (cmd.requestId) {
            case 4:
            case 6:
                doMatchesResponse matches = (doMatchesResponse)resp;
                // A missing result is turned into error 500 with the localized loading error and
                // returns early, so no success status is posted. For request 6 this leads to a
                // scheduled retry.
                if(matches.result == null) {
                    onError(cmd, 500, AppHelper.getResourceString(R.string.error_loading));
                    return;
                }
                retryCount = 0;
                handleMatchesResponse(cmd, matches.result);
                // Message 1000 follows every successful request 4 or 6. onError posts the same
                // message after a delay when request 6 fails.
                F24.sendMessage(F24.mainHandler, 1000, null, 0, 0, 0);
                if(!readyNotified) {
                    // Until a campaign is loaded the flag stays false, so a later successful load
                    // sends 1004 once the campaign exists.
                    if(AppContext.getInstance().getCampaignStore().campaign != null) {
                        readyNotified = true;
                        F24.sendMessage(F24.mainHandler, 1004, null, 0, 0, 0);
                    }
                }
                break;
            case 5:
            case 17:
            case 22:
                doMatchesResponse mh = (doMatchesResponse)resp;
                handleMatchesResponse(cmd, mh.result);
                break;
            case 7:
                doMatchesOddsResponse mos = (doMatchesOddsResponse)resp;
                handleOddsResponse(cmd, mos.result);
                F24.sendMessage(F24.mainHandler, 1003, null, 0, 0, 0);
                break;
            case 8:
                doMatchUpdateResponse mu = (doMatchUpdateResponse)resp;
                handleUpdateResponse(cmd, mu.result);
                break;
            case 9:
                doMatchOddsResponse mo = (doMatchOddsResponse)resp;
                handleMatchOddsResponse(cmd, mo.result);
                break;
            case 10:
                doMatchDetailsResponse mdd = (doMatchDetailsResponse)resp;
                // The details handler also applies statistics, using cmd.tag as the match id.
                handleDetailsResponse(cmd, mdd.result.match);
                break;
            case 11:
                doMatchActionsResponse mda = (doMatchActionsResponse)resp;
                handleActionsResponse(cmd, mda.result.actions);
                break;
            case 12:
                doMatchPredictionsResponse mps = (doMatchPredictionsResponse)resp;
                handlePredictionsResponse(cmd, mps.result.predictions);
                break;
            case 14:
                doMatchStatsResponse ms = (doMatchStatsResponse)resp;
                handleStatsResponse(cmd, ms.result.statistics);
                break;
        }
        // Reached by every case that did not return early, after its handler has finished.
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, createMessage(cmd));
    }

    @Override
    public void onError(RestRequest cmd, int errorCode, String errorText) {
        // Failures of request 6 never reach ItemRegistry.onError, so no error status is posted for
        // them. Message 1000 is posted after a delay instead.
        if(cmd.requestId == 6) {
            // retry the update, waiting longer after ten failed attempts
            long delay = 10000L;
            // retryCount 0 to 9, the first ten failures, wait 5000 ms. From the eleventh failure
            // on, the wait is 10000 ms until a success resets the count.
            if(retryCount < 10) {
                delay = 5000L;
            }
            F24.sendMessage(F24.mainHandler, 1000, null, 0, 0, delay);
            retryCount++;
        } else {
            // Every other request id gets ItemRegistry's own error handling.
            super.onError(cmd, errorCode, errorText);
        }
    }
}
