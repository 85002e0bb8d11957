/*
 * Feeds the fixtures list of one competition and relays header updates to the screen that hosts
 * it. The constructor names the adapter with a tag, registers one MatchListModel as result 0 and
 * calls requestFixtures, which registers a message listener with the API client under that tag;
 * onReset removes the listener under the same tag. Incoming notifications pass through onLoading,
 * onApiError, onApiSuccess and resolveResult: id 17 drives the list's loading state, while ids 27
 * and 29 and competition updates send positions through dispatcher so the header buttons redraw.
 * onRetry asks for fresh fixtures once and then waits while retryPending is set.
 */
package com.torravio.f24.euro.ui.competition;

import android.support.v4.app.FragmentActivity;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.ChangeType;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.data.MatchListModel;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.net.AppContext;

/**
 *
 *
 * Adapter used to display the fixtures of a competition
 *
 * */
public class FixturesAdapter extends DataListAdapter{
    /* Fixtures model */
    public MatchListModel fixturesData;

    /* Competition id */
    int competitionId;

    public FixturesAdapter(FragmentActivity activity, ListScreenFragment fragment, int competitionId) {
        super(activity, fragment);

        // The tag must be set before requestFixtures, because the listener is registered and later
        // removed under it; the seconds suffix separates adapters of the same competition created
        // in different seconds.
        setTag("C_" + competitionId +  "_" + System.currentTimeMillis()/1000 );
        this.competitionId = competitionId;

        fixturesData = new MatchListModel();
        // The fixtures model is result 0, the only result of this adapter; FixturesFragment
        // compares getCurrentResult against it to decide on toasts.
        addResult(0, fixturesData, activity);

        requestFixtures();
    }

    /**
     *  Request fixtures for the current competition
     * */
    public void requestFixtures() {
        // Filters either name a message id with this competition's id and a data type, a message
        // id with a data type for any competition, or a bare message id.
        MessageListener listener = new MessageListener();

        //Fixtures
        listener.addFilter(ItemRegistry.createMessageWithInt(17, competitionId, DATA_TYPES.MATCH_DTYPE));

        listener.addFilter(ItemRegistry.createMessageWithInt(17, competitionId, DATA_TYPES.COMPETITION_DTYPE));

        listener.addFilter(ItemRegistry.createMessageForType(6, DATA_TYPES.MATCH_DTYPE));

        listener.addFilter(ItemRegistry.createMessageForType(28, DATA_TYPES.MATCH_DTYPE));

        //Favorites
        listener.addFilter(27);

        //Push
        listener.addFilter(29);

        //Competition
        listener.addFilter(17, competitionId);

        // Registering under tag ties the listener to this adapter; onReset removes it with the
        // same key.
        AppContext.getInstance().getApiClient().addListener(tag, listener);
    }

    @Override
    public void onReset() {
        // Stops this adapter from receiving further notifications; requestFixtures must run again
        // for them to resume.
        AppContext.getInstance().getApiClient().removeListener(tag);
    }

    @Override
    public void onLoading(Notification notification) {
        int id = notification.getId();
        String key = notification.getKey();

        // Loading 29 of this competition (NotificationsManager.setCompetitionNotifications).
        if (id == 29 && notification.getType() == DATA_TYPES.COMPETITION_DTYPE && Integer.valueOf(competitionId).toString().equals(key)) {
            //Lets the container disable the push button
            dispatcher.sendPosition(111);
            // Returning here keeps a matching 29 notification out of the base loading handling.
            return;
        }
        // Only id 17 reaches the base loading handling; loading notices for every other id are
        // ignored.
        if (id == 17) {
            super.onLoading(notification);
        }
    }

    @Override
    public void onApiError(Notification notification, int status, String description) {
        int id = notification.getId();

        // On a failed 29, the push button is redrawn from the start manager, which ends the
        // disabled look sent by onLoading.
        if (id == 29) {
            dispatcher.sendPosition(R.id.cTbPush);
        } else if (id == 17) {
            super.onApiError(notification, status, description);
        }
    }

    @Override
    public void onApiSuccess(Notification notification) {
        int id = notification.getId();

        // Ids 29 and 27 skip the base success handling and go straight to onDataReady after the
        // header redraw.
        if (id == 29) {
            dispatcher.sendPosition(R.id.cTbPush);
            super.onDataReady(notification);
        } else if (id == 27) {
            dispatcher.sendPosition(R.id.cTbFavorite);
            super.onDataReady(notification);
        } else {
            super.onApiSuccess(notification);
        }
    }

    @Override
    public ChangeType resolveResult(Object newData, ChangeType changeType, Notification notification) {
        switch (notification.getType()) {
            case COMPETITION_DTYPE:
                CompetitionData competition = (CompetitionData)newData;
                // Competition updates never change the list; they only trigger redraws of the
                // header buttons, and only for this competition.
                if (competition.id == competitionId) {
                    //Favorite update
                    if(competition.checkUpdate(CompetitionData.F24TCompetitionFavorite)){
                        dispatcher.sendPosition(R.id.cTbFavorite);
                    }
                    if (notification.getId() == 29) {
                        dispatcher.sendPosition(R.id.cTbPush);
                    }
                }
                // NOTMINE is returned for each competition update, whatever its id.
                changeType = ChangeType.NOTMINE;
                break;
            case MATCH_DTYPE:
                MatchData matchData = (MatchData)newData;
                if (matchData!=null && matchData.competition!=null) {
                    if(matchData.competition.id == competitionId) {
                        // A match of this competition under id 17 puts the list into loading and
                        // leaves changeType as passed in, so the base can apply it.
                        if (notification.getId() == 17) {
                            setLoading(true);
                            break;
                        }
                    }
                }
                // For id 27 the fragment is sent SENTINEL_GO_BACK, then control falls into
                // default, so this case also returns NOTMINE.
                if (notification.getId() == 27) {
                    dispatcher.sendPosition(ListScreenFragment.SENTINEL_GO_BACK);
                }
            default:
                changeType = ChangeType.NOTMINE;
                break;
        }
        return changeType;
    }

    @Override
    public void onRetry() {
        // A second call is ignored while retryPending remains set, so repeated tab selections send
        // one request.
        if (retryPending) {
            return;
        }

        //Request fresh fixtures for the competition
        AppContext.getInstance().getRequestDispatcher().loadCompetitionFixture(competitionId);

        retryPending = true;
    }

}
