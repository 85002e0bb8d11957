/*
 * Builds the list of one team's finished matches for a team results tab. The constructor sets up
 * an EndedMatchSorter limited to the team, picks its header style from the team type, registers it
 * as result source 0, and subscribes to API notifications with id 22 for that team. Each incoming
 * object goes through resolveResult. It keeps ended matches that are not postponed or cancelled
 * and that the team plays in, and tags each with the team's result for this list's side. Loading
 * and error callbacks react only to notification 22, and onRetry starts a load of the team's
 * matches only while no retry is pending.
 */
package com.torravio.f24.euro.ui.teamfixtures;

import android.support.v4.app.FragmentActivity;

import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.data.EndedMatchSorter;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.Matches.MatchHeaderFactory;

public class TeamResultsAdapter extends DataListAdapter {

    EndedMatchSorter matchSource;
    int teamId;
    /** The side of this list in TeamResultsFragment: -1 the first (home) team's, 1 the second's. */
    int side;

    public TeamResultsAdapter(FragmentActivity activity, ListScreenFragment callback, int teamId, int teamType) {
        super(activity, callback);
        // The tag is the key used both to add and to remove the API listener, so it must stay
        // fixed for the adapter's life; team 7 created at second 1000 gets "TR7_1000".
        setTag("TR"+teamId+"_"+(System.currentTimeMillis() / 1000));
        this.teamId = teamId;
        matchSource = new EndedMatchSorter();
        MatchHeaderFactory mHF = new MatchHeaderFactory();
        // header mode 3 for the home team (type -1), 4 otherwise
        mHF.setMode(teamType==-1?3:4);
        // Only type -1 gives side -1; any other type, including 0, gives side 1.
        side = teamType==-1?-1:1;
        matchSource.setRowStyle(mHF);
        // The sorter must be filtered to the team before it is registered as result source 0.
        matchSource.filterByTeam(this.teamId);
        addResult(0, matchSource, activity);
        // Registers the listener but does not request data; the owning fragment starts the load
        // through onRetry.
        requestFixtures();
    }

    public void requestFixtures(){
        DataListAdapter.MessageListener mlistener = new DataListAdapter.MessageListener();
        mlistener.addFilter(ItemRegistry.createMessageWithInt(22, teamId, DATA_TYPES.MATCH_DTYPE));
        mlistener.addFilter(22, teamId);
        // The listener is stored under the tag, which onReset later uses to remove it.
        AppContext.getInstance().getApiClient().addListener(tag, mlistener);
    }

    @Override
    public void onReset() {
        AppContext.getInstance().getApiClient().removeListener(tag);
    }

    @Override
    public void onLoading(Notification notification) {
        if (notification.getId() == 22) {
            super.onLoading(notification);
        }
    }

    @Override
    public void onApiSuccess(Notification notification) {
        // When a notification-22 answer arrives while the list is still empty, the hidden sentinel
        // position is sent before super adds the rows, so the fragment can check for an empty
        // result.
        if (notification.getId() == 22 && getCount() == 0) {
            dispatcher.sendPosition(ListScreenFragment.SENTINEL_HIDDEN);
        }

        super.onApiSuccess(notification);
    }

    @Override
    public void onApiError(Notification notification, int code, String msg) {
        if (notification.getId() == 22) {
            super.onApiError(notification, code, msg);
        }
    }

    @Override
    public ItemRegistry.ChangeType resolveResult(Object o, ItemRegistry.ChangeType updateType, Notification notification){
        switch (notification.getType()){
            case MATCH_DTYPE:{
                try {
                    MatchData md = (MatchData) o;
                    // Both postponed and cancelled matches can report as ended, so both are
                    // excluded, and a match counts if the team plays on either side.
                    if (md.isEnded() && !md.isPostPoned() && !md.isCancelled() && (md.home.team_id == teamId || md.guest.team_id == teamId)) {
                        md.setResultForTeam(teamId, side);
                        return updateType;
                    }
                } catch (Exception e){
                        AppHelper.logDebug("####################################### ERR ######################### TeamFixture TEAM_FIXTURESMATCH_DTYPE updateType:" + updateType.toString());
                }
                break;
            }
            default:
                break;
        }
        return ItemRegistry.ChangeType.NOTMINE;
    }

    @Override
    public void onRetry() {
        // The retryPending flag stops a repeated tab selection from sending a second load while
        // one is pending.
        if (!retryPending) {
            AppContext.getInstance().getRequestDispatcher().loadTeamMatches(teamId);
            retryPending = true;
        }
    }
}
