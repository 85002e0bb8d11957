/*
 * Keeps one day's match list. It holds a league store and a match store and registers a message
 * listener with the API client. Arriving notifications run under the adapter's lock and send
 * position codes through the dispatcher. resolveResult decides for each item whether it belongs
 * here: leagues go into leagueStore, and only matches of the app's competition are kept.
 * requestRefresh and onRetry start loads, with retryPending keeping repeat requests back. onReset
 * removes the listener that registerRequest added. Day offset 0 (today) gets extra reload and
 * refresh handling.
 */
package com.torravio.f24.euro.ui.Matches;

import android.support.v4.app.FragmentActivity;

import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.ChangeType;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.data.LeagueList;
import com.torravio.f24.euro.data.MatchListModel;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.LeagueData;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.net.loaders.MatchLoader;
import com.torravio.f24.euro.ui.app.AppConstants;

public class DayMatchesAdapter extends DataListAdapter {

    /**
     * Key the listener is registered under in registerRequest and removed under in onReset.
     */
    String requestKey;
    public MessageListener requestParams;
    public LeagueList leagueStore;
    public MatchListModel matchStore;
    public Integer dayOffset;
    /**
     * Taken from the request dispatcher when the adapter is built; onRetry also calls
     * getRequestDispatcher directly for the fixture load.
     */
    public MatchLoader dataLoader = AppContext.getInstance().getRequestDispatcher();

    boolean pendingFlag=false;
    /**
     * Set by setReloadPending and read only on day 0. If a reload was requested while
     * reloadPending was false, the next data-ready sends SENTINEL_NO_SELECTION once and then sets
     * this true.
     */
    boolean reloadPending = false;

    /**
     * Cleared on every day-0 data-ready, whether or not that data-ready sent the reload position.
     */
    boolean reloadRequested = false;

    /**
     * The tag comes from the day, e.g. day 0 gives "ADAPTER_DAY_0". orderingType 0 registers the
     * league store before the match store, and any other value reverses that, while the first
     * arguments stay 0 and 1. registerRequest runs last, so both stores exist before the listener
     * is added.
     */
    public DayMatchesAdapter(FragmentActivity context, ListScreenFragment callback, Integer day,int orderingType) {
        super(context, callback);

        this.dayOffset = day;
        setTag("ADAPTER_DAY_"+ day.toString());

        leagueStore = new LeagueList();
        matchStore = new MatchListModel();
        matchStore.showMainAdvertising();

        if (orderingType==0){
        addResult(0,leagueStore, context);
        addResult(1,matchStore, context);}
        else{
        addResult(1,matchStore, context);
        addResult(0,leagueStore, context);}

        registerRequest();
    }

    public void setReloadPending(boolean reload){
        // Both flags are set under the lock before the notify below, so the data-ready it leads to
        // sees reloadRequested. Example: reload false gives reloadPending false and
        // reloadRequested true; the next day-0 data-ready then sends SENTINEL_NO_SELECTION.
        synchronized (lock) {
            reloadPending = reload;
            reloadRequested = true;
        }
        // The app competition's matches are sent again; resolveResult sorts them through the
        // competitions filter, and the data-ready that follows reloads the list.
        dataLoader.notifyCompetition(null, AppContext.getInstance().getApplicationInfo().getCompetition(), 17, ChangeType.ADDED);
    }


    /**
     * A new MessageListener is built with filters for the app competition (its matches and
     * leagues), for ids 6, 28, 7 and 26 with their data types, and for the bare ids 27 and 29. It
     * is then added to the API client under the key for method name 4.
     */
    public void registerRequest(){

        requestParams = new MessageListener();
        requestKey = AppConstants.ApiConfig.getMethodName(4);

        requestParams.addFilter(17, AppContext.getInstance().getApplicationInfo().getCompetition());

        requestParams.addFilter(ItemRegistry.createMessageWithInt(17,AppContext.getInstance().getApplicationInfo().getCompetition(), DATA_TYPES.MATCH_DTYPE));
        requestParams.addFilter(ItemRegistry.createMessageWithInt(17,AppContext.getInstance().getApplicationInfo().getCompetition(), DATA_TYPES.LEAGUE_DTYPES));

        requestParams.addFilter(ItemRegistry.createMessageForType(6, DATA_TYPES.LEAGUE_DTYPES));
        requestParams.addFilter(ItemRegistry.createMessageForType(6, DATA_TYPES.MATCH_DTYPE));
        requestParams.addFilter(ItemRegistry.createMessageForType(28, DATA_TYPES.MATCH_DTYPE));

        requestParams.addFilter(ItemRegistry.createMessageForType(7,DATA_TYPES.MATCH_ALL));
        requestParams.addFilter(27);
        requestParams.addFilter(29);
        requestParams.addFilter(ItemRegistry.createMessageForType(26,DATA_TYPES.AD_TYPE));

        AppContext.getInstance().getApiClient().addListener(requestKey, requestParams);
    }



    @Override
    public void onApiSuccess(Notification res){

        // Everything below runs under the lock shared with onDataReady, so position dispatches and
        // base handling of one notification do not interleave with another.
        synchronized (lock) {

                if (res.getId() == 4){
                    dispatcher.sendPosition(ListScreenFragment.SENTINEL_NO_SELECTION);
                }
                // Id 4 dispatches SENTINEL_NO_SELECTION and then 10; ids 5 and 17 (the app
                // competition's matches) dispatch only 10.
                if (res.getId() == 5 || res.getId() == 4 || res.getId() == 17) {
                    dispatcher.sendPosition(10);
                }

                // messages 27 and 29 are handled as data notifications
                if (res.getId() != 27 && res.getId() != 29) {
                    super.onApiSuccess(res);
                }
                else
                {
                    // This calls the base onDataReady directly, so the day-0 reload-flag handling
                    // in this class's override does not run for messages 27 and 29.
                    super.onDataReady(res);
                    dispatcher.sendPosition(10);
                }

    }}


    /**
     * Ad notifications only hide the list position and never reach the base data handling. Every
     * other type goes through the day-0 reload check, then the base handler.
     */
    @Override
    public void onDataReady(final Notification res){


        synchronized (lock) {
        switch (res.getType()){

            case AD_TYPE :
                dispatcher.sendPosition(ListScreenFragment.SENTINEL_HIDDEN);
                break;


            default:

                        if (dayOffset == 0) {

                            // Example: after setReloadPending(true), reloadPending is already
                            // true, so nothing is sent and only the request flag is cleared.
                            if (!reloadPending && reloadRequested) {
                                reloadPending = reloadRequested;

                                dispatcher.sendPosition(ListScreenFragment.SENTINEL_NO_SELECTION);
                            }

                            reloadRequested = false;
                        }

                        AppHelper.logDebug("MatchesAdapter DAY_ " + dayOffset + " DATA_READY reload " + isLoading());
                        super.onDataReady(res);


                break;
        }}
    }

    /**
     * Returns the change the base adapter should apply for one item. NOTMINE marks items this
     * adapter stores itself or skips. Matches pass several checks in order: competition, filter,
     * message id, then the hint.
     */
    @Override
    public ChangeType resolveResult(final Object data, final ChangeType hint, final Notification res) {

                ChangeType change = hint;

                switch (res.getType()) {

                    case LEAGUE_DTYPES:

                        // Leagues go straight into leagueStore. A failed add is logged and
                        // swallowed, and the result is NOTMINE whatever the hint was.
                        LeagueData entry = (LeagueData) data;

                        try {
                            leagueStore.addLeague(entry);
                        } catch (Exception e) {
                            AppHelper.logDebug("ss");
                        }


                        change = ChangeType.NOTMINE;
                        break;

                    case RANGE_DTYPE:

                        // Only an UPDATED range clears both stores. Day 0 then shows no selection
                        // and starts loading. Other days clear retryPending so their next onRetry
                        // loads the day again. UNSET_POSITION is sent either way.
                        if (change == ChangeType.UPDATED) {

                            AppHelper.logDebug("MatchesAdapter RANGE updated");

                            leagueStore.release();
                            matchStore.release();

                            if (dayOffset==0) {
                                dispatcher.sendPosition(ListScreenFragment.SENTINEL_NO_SELECTION);
                                setLoading(true);
                            }else
                                retryPending=false;

                            dispatcher.sendPosition(ListScreenFragment.UNSET_POSITION);
                        }

                        change = ChangeType.NOTMINE;
                        break;

                    case MATCH_EVENT_DTYPE:
                        change = ChangeType.NOTMINE;
                        break;

                    case MATCH_DTYPE:

                        MatchData match = (MatchData) data;

                        // Matches of another competition are dropped before the filter or hint are
                        // looked at.
                        if (match.competition.id != AppContext.getInstance().getApplicationInfo().getCompetition()) {
                            change = ChangeType.NOTMINE;
                            break;
                        }

                        // Matches of a competition hidden by the competitions filter leave the list.
                        if (AppContext.getInstance().getConfigStore().isFiltered(match.competition)) {
                            change = ChangeType.REMOVED;
                            break;
                        }

                        // Matches arriving through message 27 are not applied here, even when they
                        // belong to the app's competition.
                        if (res.getId() == 27) {
                            change = ChangeType.NOTMINE;
                            break;
                        }


                        // Hints outside these four cases pass through unchanged. Example: an
                        // available app-competition match with hint ADDED and no status or league
                        // update returns ADDED without setting loading.
                        switch (change) {
                            case UPDATED:
                            case NOTMODIFIED:
                            case ADDED:

                                if (!match.available) {
                                    change = ChangeType.NOTMINE;
                                    break;
                                }
                                if (match.checkUpdate(MatchData.F24TMatchUpdateStatus) || match.checkUpdate(MatchData.F24TMatchUpdateLeague)) {
                                    setLoading(true);
                                }
                                break;
                            case REMOVED:

                                AppHelper.logDebug("DATA_REMOVED [" + tag + "] MATCH: " + match.teamHome.sname + " - " + match.teamGuest.sname);
                                setLoading(true);

                                break;
                        }
                        break;
                }

        return change;

    }

    /**
     * Day 0 with checkEnabled reloads matches and the fixture directly and marks a retry as
     * pending. Otherwise checkEnabled clears retryPending so onRetry goes ahead; without it,
     * onRetry loads only if no retry is already pending. Day 0 with checkEnabled false also takes
     * the onRetry path.
     */
    public void requestRefresh(boolean checkEnabled){

        if (dayOffset==0 && checkEnabled){
            dataLoader.loadMatches(true);
            // Today's list shows the app competition's matches, so they are asked again too.
            dataLoader.loadCompetitionFixture(AppContext.getInstance().getApplicationInfo().getCompetition());
            retryPending = true;
        } else {

           if (checkEnabled)
            retryPending=false;

            onRetry();
        }
    }

    /**
     * retryPending lets one request through until something clears it: requestRefresh, or a range
     * update on a non-zero day. Day 0 refreshes the loader and the competition fixture; any other
     * day loads its own offset, e.g. -1 calls loadMatchesForDay(-1).
     */
    @Override
    public void onRetry() {

            if (dayOffset==0 && !retryPending) {
                dataLoader.refresh();
                AppContext.getInstance().getRequestDispatcher().loadCompetitionFixture(AppContext.getInstance().getApplicationInfo().getCompetition());
                retryPending=true;
            } else if (!retryPending) {
                dataLoader.loadMatchesForDay(dayOffset);
                retryPending=true;
            }
    }


    /**
     * Removes the listener registerRequest added under requestKey.
     */
    @Override
    public void onReset(){
        AppContext.getInstance().getApiClient().removeListener(requestKey);
    }
}
