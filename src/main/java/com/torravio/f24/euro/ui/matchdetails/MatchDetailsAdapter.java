/*
 * Drives the list for one match's details screen. It subscribes to API notifications for its match
 * under a per-instance request tag, builds the detail sections when the first result for the match
 * arrives, and refreshes those sections as later answers come in. Successful detail answers re-arm
 * a delayed details refresh (handler message 1002), and odds answers re-arm a live refresh (1005);
 * both carry matchId. Polling goes on until the match has ended and started more than three hours
 * ago, or until stopResults removes both messages and unsubscribes. The lifecycle callbacks
 * onReset and onInitialized pause and resume the odds polling through refreshEnabled.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.model.MatchOdds;
import com.torravio.f24.euro.TorravioLibs.app.AppBootstrap;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.ui.competition.CompetitionFragment;
import com.torravio.f24.euro.ui.odds.OddsListBuilder;
import com.torravio.f24.euro.ui.teamfixtures.TeamResultsFragment;
import com.google.firebase.crash.FirebaseCrash;

/**
 * Adapter For Custom Sections and lists
 */
public class MatchDetailsAdapter extends DataListAdapter implements AppBootstrap.Callback {

    /**
     * The constructor extends this to "MatchDetails_<matchId>_<epoch seconds>". It is the key
     * under which requestDetails registers the listener and stopResults removes it, so two
     * adapters for the same match built within the same second would share it.
     */
    String requestTag = "MatchDetails";
    /**
     * Position in match.odds of the next odds entry to show on the preview page; each odds answer
     * advances and wraps it.
     */
    private int oddsIndex = 0;
    public boolean descriptionExpanded = false;
    /**
     * Gates scheduleLiveRefresh only; scheduleDetailsRefresh ignores it.
     */
    boolean refreshEnabled = true;
    /**
     * Null until resolveResult sees the first result for matchId. After that it keeps the same
     * object, and later updates are read through checkUpdate on it.
     */
    volatile MatchData match;
    /**
     * Built together with match and set to null by stopResults. Cases 11 to 14 of onApiSuccess and
     * the 404 branch of onApiError read it directly, so they rely on it having been built first.
     */
    volatile MatchDetailsSections sections;
    ListFragment host;
    volatile Integer matchId;
    /**
     * Set once a match between the same two teams, in either order, has replaced an item in the
     * matches section.
     */
    boolean hasSimilarMatch;
    int pendingCount;


    public MatchDetailsAdapter(FragmentActivity activity, ListScreenFragment fragment, Integer matchId) {
        super(activity, fragment);
        host=fragment;
        this.matchId = matchId;
        this.requestTag = requestTag + "_" + matchId.toString() + "_" + String.valueOf(System.currentTimeMillis() / 1000);
        this.setTag("ADAPTER_DETAILS");
        this.hasSimilarMatch = false;
        this.pendingCount = 0;
        // Registers for the app lifecycle callbacks onReset and onInitialized; stopResults
        // unsubscribes.
        AppBootstrap.getInstance().addCallback(this);
        // This only subscribes to notifications. The first details load is started by onRetry or
        // by a type 8 answer.
        this.requestDetails();

        // A match missing from the dispatcher's cache is only logged to the crash reporter; the
        // adapter still waits for its details.
        if (AppContext.getInstance().getRequestDispatcher().getItem(matchId) == null) {
            FirebaseCrash.log("MatchDetailsAdapter MATCH_NULL " + matchId.toString());
        }
    }


    /**
     * Builds one listener that combines broad type/data-type filters with per-match filters keyed
     * by matchId. It registers that listener with the API client under requestTag, which routes
     * these notifications to the handlers below.
     */
    public void requestDetails() {


        DataListAdapter.MessageListener messages = new DataListAdapter.MessageListener();

        messages.addFilter(ItemRegistry.createMessageForType(10, DATA_TYPES.MATCH_ALL));
        messages.addFilter(ItemRegistry.createMessageForType(6, DATA_TYPES.MATCH_DTYPE));
        messages.addFilter(ItemRegistry.createMessageForType(26, DATA_TYPES.AD_TYPE)); //ADS
        messages.addFilter(ItemRegistry.createMessageForType(8, DATA_TYPES.MATCH_ALL));
        messages.addFilter(ItemRegistry.createMessageForType(9, DATA_TYPES.MATCH_ALL));
        messages.addFilter(27);
        messages.addFilter(29);

        // These filters take matchId as the key, which is why the handlers compare the
        // notification key with matchId.toString().
        messages.addFilter(11,matchId);
        messages.addFilter(8,matchId);
        messages.addFilter(10,matchId);
        messages.addFilter(13,matchId);
        messages.addFilter(12,matchId); // predictions
        messages.addFilter(14,matchId); // statistics
        messages.addFilter(9,matchId); // odds

        AppContext.getInstance().getApiClient().addListener(requestTag, messages);
    }

    @Override
    public void stopResults() {
        // Drops the bulky match data, cancels pending requests and the queued details refresh for
        // this match, and unsubscribes; the sections go last, once removeListener has waited out an
        // answer being dispatched, so no late answer finds them null.
        if (this.match != null) {
            // Fields are cleared in place and match itself is kept, so match stays non-null and a
            // later onRetry will not reload the details.
            this.match.predictions = null;
            this.match.actions = null;
            if (this.match.teamHome != null) this.match.teamHome.clear();
            if (this.match.teamGuest != null) this.match.teamGuest.clear();
        }
        AppContext.getInstance().getApiClient().removeListener(requestTag);
        this.sections = null;
        // Both queued refreshes of this match, details (1002) and odds (1005), are removed here.
        F24.mainHandler.removeMessages(1002, matchId);
        F24.mainHandler.removeMessages(1005, matchId);
        AppBootstrap.getInstance().unsubscribe(this);
    }


    /**
     * Re-arms the 5 second live refresh only while refreshEnabled is set. It is cleared by
     * onReset and by an odds error, and set again only by onInitialized.
     */
    public void scheduleLiveRefresh() {
        if (refreshEnabled) {
            if (match != null) {
                // Milliseconds since kickoff; start_date is in seconds, hence the factor of 1000.
                Long time = System.currentTimeMillis() - match.start_date * 1000L;
                // Refreshing continues while the match is live or, once it has ended, until three
                // hours after its start. An ended match that started 2 hours ago (7,200,000 ms)
                // still refreshes; one that started 4 hours ago does not.
                if (!match.isEnded() || (match.isEnded() && time < 10800000L)) { // 3 hours
                    // Posted with matchId as the object, the same what and object that stopResults
                    // uses to remove it.
                    F24.sendMessage(F24.mainHandler, 1005, matchId, matchId, 0, 5000L); //5 sec refresh
                }
            }
        }
    }

    /**
     * Posts the details refresh (1002) five seconds out under the same three-hours-after-start
     * rule, but ignores refreshEnabled. With no match yet it always posts, so polling continues
     * until the first result arrives.
     */
    public void scheduleDetailsRefresh() { //dopo 5 secondi, refresh details
        if (match != null) {
            Long time = System.currentTimeMillis() - match.start_date * 1000L;
            if (!match.isEnded() || (match.isEnded() && time < 10800000L)) { // 3 hours
                F24.sendMessage(F24.mainHandler, 1002, matchId, matchId, 0, 5000L); //5 sec refresh
            }
        } else {
            F24.sendMessage(F24.mainHandler, 1002, matchId, matchId, 0, 5000L);
        }
    }


    @Override
    public void onLoading(Notification n) {
        int tag = n.getId();
        String req = n.getKey();

        if (tag == 29) {
            // For tag 29 the key must be a numeric string, because it is parsed before the type is
            // checked.
            int id = Integer.valueOf(req);
            if (n.getType() == DATA_TYPES.MATCH_DTYPE) {
                if (id != matchId) return;
                // Position 112 is sent only for loads of this match's own data.
                dispatcher.sendPosition(112);
            }
        }
        // Only the loading of this match's type 10 request reaches the base adapter.
        if (tag == 10) if (matchId.toString().equals(req)) super.onLoading(n);
    }


    @Override
    public void onApiError(Notification n, int r, String e) {
        int tag = n.getId();
        String req = n.getKey();

        // Unlike onLoading, a tag 29 error sends position 112 whatever the key or type.
        if (tag == 29) {
            dispatcher.sendPosition(112);
        }
        // A failed odds request stops the live refresh until onInitialized re-enables it.
        if (tag == 9 && matchId.toString().equals(req) )  {
            //stops odds
            refreshEnabled=false;
        }

        if (tag == 12) {
            if (matchId.toString().equals(req)) {
                // A 404 disables the whole preview section; a later type 12 or 13 success enables
                // it again.
                if (r == 404) {
                    sections.previewSection.setEnabled(false);
                }
            }
        }

        // Tag 27 ends with the same no-selection position whether it succeeds or fails.
        if (tag == 27) dispatcher.sendPosition(ListScreenFragment.SENTINEL_NO_SELECTION);

        // Only this match's type 10 errors are passed to the base adapter.
        if (tag == 10)
            if (matchId.toString().equals(req)) super.onApiError(n, r, e);

    }

    @Override
    public void onApiSuccess(Notification n) {
        int tag = n.getId();
        String req;
        String key = n.getKey();
        // req is matchId as text when a key exists and empty otherwise. Each req.equals(key) below
        // is therefore true only when the key is exactly this match's id; a null key never
        // matches.
        if (key != null) {
            req = matchId.toString();
        } else {
            req = "";
        }

        switch (tag) {

            // For this match, type 8 either starts the first details load or, once a match exists,
            // re-arms the details refresh.
            case 8:
                if (req.equals(key)) {
                    if (match == null) {
                        //Result not Ready
                        AppContext.getInstance().getRequestDispatcher().loadDetails(matchId);
                    } else {
                        scheduleDetailsRefresh();
                    }
                }
                break;

            // Returns early, so type 6 skips the base adapter's success handling.
            case 6:
                return;

            case 10:
                // Nothing to refresh until the first result for this match has built the sections.
                if (req.equals(key) && sections != null) {
                    setLoading(true);
                    sections.refreshEvents();
                    // The prediction row is visible only when predictions exist; the odds beside it stay.
                    if (match.predictions == null) {
                        sections.previewSection.predictionPage.setEnabled(false);
                    } else {
                        sections.previewSection.predictionPage.setEnabled(true);
                        sections.previewSection.refreshPrediction(true);
                    }
                    sections.refreshDynamic();
                    sections.matchesSection.refreshItems();
                    if(match.getDescription() != null) sections.descriptionSection.showDescription();
                    // Every details answer also requests odds, and the odds answer (case 9)
                    // re-arms the live refresh.
                    AppContext.getInstance().getRequestDispatcher().loadOdds(matchId);
                    scheduleDetailsRefresh(); //details
                }
                break;
            case 11:
                // Refreshes only the event rows.
                if (req.equals(key)) {
                    setLoading(true);
                    sections.refreshEvents();
                }
                break;

            case 13:
                // Confirms the prediction on the preview section and re-enables the section that a
                // 404 may have disabled.
                if (req.equals(key)) {
                    setLoading(true);
                    sections.previewSection.confirmPrediction();
                    sections.previewSection.setEnabled(true);
                }
                break;
            case 9: // odds
                if (req.equals(key) && match != null) {
                    int i = 0;
                    // Skips to the entry at oddsIndex and shows it. For example, with three odds
                    // and oddsIndex 2, the third entry is shown and the index wraps from 3 to 0,
                    // so successive answers rotate through the entries.
                    for (MatchOdds matchOdds : match.odds) { //loop oddslist
                        if (i != oddsIndex) {
                            i++;
                            continue;
                        }
                        OddsListBuilder odds = new OddsListBuilder(0, match, matchOdds);
                        sections.previewSection.replaceWithPage(odds);
                        oddsIndex++;
                        if (oddsIndex == match.odds.size()) oddsIndex = 0;
                        break;
                    }
                    // Runs even when the odds list is empty, so live polling keeps going.
                    setLoading(true);
                    scheduleLiveRefresh();
                }
                break;

            case 12:
                if (req.equals(key)) {
                    sections.previewSection.setEnabled(true);
                    setLoading(true);
                }
                break;


            case 14:
                // Refreshes the dynamic rows and the related matches, then re-arms the details
                // refresh.
                if (req.equals(key)) {
                    setLoading(true);
                    sections.refreshDynamic();
                    sections.matchesSection.refreshItems();
                    scheduleDetailsRefresh();
                }
                break;
            // Cases 27 and 29 act whatever the key.
            case 27:
                dispatcher.sendPosition(ListScreenFragment.SENTINEL_NO_SELECTION);
                break;
            case 29:
                dispatcher.sendPosition(112);
                break;
        }
        // Every case except 6 also reaches the base adapter.
        super.onApiSuccess(n);
    }

    @Override
    public void onDataReady(Notification n) {
        // Holds the base adapter's lock, so these position updates and the base handling do not
        // interleave with other code holding the same lock.
        synchronized (lock) {

            // Ad data and match-event data both send the hidden sentinel before the base adapter
            // handles them.
            if (n.getType() == DATA_TYPES.AD_TYPE) {
                dispatcher.sendPosition(ListScreenFragment.SENTINEL_HIDDEN);
            }
            if (n.getType() == DATA_TYPES.MATCH_EVENT_DTYPE) {
                dispatcher.sendPosition(ListScreenFragment.SENTINEL_HIDDEN);
            }
            super.onDataReady(n);
        }

    }


    @Override
    public ItemRegistry.ChangeType resolveResult(Object o, ItemRegistry.ChangeType type, Notification n) {
        switch (n.getType()) {
            case MATCH_DTYPE:
                MatchData m = (MatchData) o;
                if (m.id != matchId) {
                    try {
                        // Another match replaces its row in the matches section when it has the
                        // same two teams in either order, for example home 5 v guest 7 against 7 v
                        // 5.
                        if ((m.teamHome.id == match.teamHome.id && m.teamGuest.id == match.teamGuest.id) || (m.teamHome.id == match.teamGuest.id && m.teamGuest.id == match.teamHome.id)) {

                            sections.matchesSection.replaceItem(m);
                            hasSimilarMatch = true;

                        }
                    } catch (Exception e) {
                        // Until this match has arrived, match is null and the comparison throws;
                        // the exception is only logged.
                        AppHelper.logDebug("MatchDetails Exception " + e.getLocalizedMessage());
                    }
                    return ItemRegistry.ChangeType.NOTMINE;
                }
                switch (type) {
                    case ADDED:
                    case UPDATED:
                    case NOTMODIFIED:
                        if (match == null) {
                            // first result for this match: build the sections
                            match = m;
                            sections = new MatchDetailsSections(match);
                            // The sections go in at position 0 of the list.
                            addResult(0, sections, activity);
                            setLoading(true);
                        }
                        if (match.checkUpdate(MatchData.F24TMatchFavoriteAdded) || match.checkUpdate(MatchData.F24TMatchFavoriteRemoved)) {
                            dispatcher.sendPosition(ListScreenFragment.SENTINEL_HIDDEN);
                        }
                        if (match.checkUpdate(MatchData.F24TMatchUpdateStatus) || match.checkUpdate(MatchData.F24TMatchUpdateMinute) || match.checkUpdate(MatchData.F24TMatchUpdateScores) || match.checkUpdate(MatchData.F24TMatchFavoriteAdded)
                                || match.checkUpdate(MatchData.F24TMatchFavoriteRemoved)) {
                            dispatcher.sendPosition(ListScreenFragment.SENTINEL_HIDDEN);
                        }
                        // tryLoadPreview is retried on every status change.
                        if (match.checkUpdate(MatchData.F24TMatchUpdateStatus)) {
                            setLoading(true);
                            sections.tryLoadPreview();
                        }
                        // Any pending detail change reloads the match actions.
                        if (match.detailsChanges > 0) {
                            setLoading(true);
                            AppContext.getInstance().getRequestDispatcher().loadMatchActions(matchId);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return ItemRegistry.ChangeType.NOTMINE;
    }


    /**
     * Hands tap resolution to the sections, which must already exist. A null result means the tap
     * opens nothing.
     */
    public TabContent createContainer(View item, int position) {
        return sections.onItemClick(this, item, position);

    }


    @Override
    public void onClick(View v) {
        // The header, head-to-head and both last-results rows all open the results for this
        // match's two teams.
        if (v.getId() == R.id.headerRow || v.getId() == R.id.statsH2H|| v.getId() == R.id.MatchDetailsLastResultsGuest|| v.getId() == R.id.MatchDetailsLastResultsHome) {
            //open team result
            if (match != null && match.home!=null) {
                TeamResultsFragment fragment = TeamResultsFragment.newInstance(match.home.team_id, match.guest.team_id);
                TabManager.peekInstance().pushContent(fragment);
                // Each opened screen is pushed to TabManager and replaces frame_container on the
                // back stack, so Back returns here.
                host.getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("").commit();
            }
            return;
        }

        if (v.getId() == R.id.MatchDetailsTable) {
            if (match != null) {
                CompetitionData c = match.competition;
                // The table opens only for competitions with standings, passing 1 as the second
                // argument to CompetitionFragment.newInstanceAtStart.
                if(c!=null && c.available_standings) {
                    CompetitionFragment fragment = CompetitionFragment.newInstanceAtStart(c.id,1);
                    TabManager.peekInstance().pushContent(fragment);
                    host.getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack("").commit();
                }
            }
            return;
        }


        // Any other click goes to prediction handling, but only once the sections exist.
        if (sections != null) sections.onPredictionClicked(v);
    }


    @Override
    public void onRetry() {
        // Reloads only while no match has arrived; after the first result, a retry does nothing.
        if (match == null) {
            //Result not Ready
            AppContext.getInstance().getRequestDispatcher().loadDetails(matchId);
        }
    }


    @Override
    public void onInitialized() { //Restart Refresh
        AppHelper.logDebug("DETAILS ACTIONS RESTART " + matchId);
        // Details polling restarts unconditionally. Odds polling is re-enabled only when the
        // dispatcher has an "odds" publisher id.
        scheduleDetailsRefresh();
        Object cachedOdds = AppContext.getInstance().getRequestDispatcher().getPublisherId("odds");
        if (cachedOdds != null) {
            refreshEnabled = true;
            AppContext.getInstance().getRequestDispatcher().loadOdds(matchId);
        }

    }

    @Override
    public void onReset() {
        // Only pauses the live odds refresh; 1002 and 1005 messages already queued are not removed
        // here.
        refreshEnabled = false;
    }

}
