/*
 * Shows one competition's fixtures as a swipeable list backed by a FixturesAdapter. onCreateView
 * builds the view and adapter once, starts the first load and wires swipe and tap gestures to
 * performAction, which opens match details, adds a match to favourites or removes it. The toast
 * header and the focus position come from the adapter's fixtures model, and each tab selection
 * triggers another load through the adapter's onRetry.
 */
package com.torravio.f24.euro.ui.competition;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.MessageDialog;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV.BaseSwipeListViewListener;
import com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV.SwipeListView;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.ui.matchdetails.MatchDetailsViewFragment;

/**
 * 
 * @brief The Competition Fixtures
 * 
 */
public class FixturesFragment extends ListScreenFragment{
    /* Adapter */
    FixturesAdapter fixturesAdapter = null;

    /* Competition Id */
    int competitionId;

    /**
     *
     * @param competitionId The competition Id to show results
     * */
    public static FixturesFragment newInstance(int competitionId) {
        // The id travels in the arguments under "competition"; onCreateView reads it back with a
        // default of 0.
        FixturesFragment p = new FixturesFragment();
        Bundle b = new Bundle();
        b.putInt("competition",competitionId);
        p.setArguments(b);
        return p;
    }

    /* Track page view */
    private void trackPageView () {
        // The event carries the competition name when it is cached and otherwise the id as decimal
        // text, for example "42".
        CompetitionData c = AppContext.getInstance().getCacheManager().getCompetition(competitionId);
        if(c != null ){
            F24.getInstance().logEvent("page_competition_fixtures", c.name);
        }else{
            F24.getInstance().logEvent("page_competition_fixtures", Integer.valueOf(competitionId).toString());
        }
    }

    @Override
    public void onShowContent() {
        //Reset current toasts with the header text
        String toastString = fixturesAdapter.fixturesData.getHeaderText();
        // The header text goes into both toast slots before the base shows content, so the first
        // toasts shown match the loaded model.
        setToastTexts(toastString, toastString);
        super.onShowContent();
        trackPageView();
    }

    @Override
    public int getSelectionIndex() {
        // The list selects the model's focus position, so it opens on the match the model chooses
        // rather than the top row.
        return fixturesAdapter.fixturesData.getFocusPosition();
    }

    @Override
    public int getItemCount() {
        // This returns the model's focus offset, not the number of rows in the list.
        return fixturesAdapter.fixturesData.getFocusOffset();
    }

    @Override
    public void updateToasts() {
        // Toasts belong to the fixtures model; when the adapter shows any other result they are
        // hidden.
        if (fixturesAdapter.getCurrentResult() == fixturesAdapter.fixturesData) {
            super.updateToasts();
        }else{
            hideToastViews();
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();

        // onRetry requests fixtures unless a request is already pending; before onCreateView the
        // adapter is null and nothing is requested.
        if (fixturesAdapter != null) {
            fixturesAdapter.onRetry();
        }
        //Refresh toasts
        if (rootView != null) {
            // Toasts are only refreshed once the view exists.
            updateToasts();
        }
    }

    @Override
    public void onTabReselected() {
        //Nothing so far
    }

    /*
    * Performs the given action on the match at the position
    */
    public void performAction(int position, int action) {
        // Only rows of view type 2 hold a MatchData; actions on any other row are ignored.
        if (this.fixturesAdapter.getItemViewType(position) == 2 /*Match*/) {
            MatchData match = (MatchData)fixturesAdapter.getItem(position);

            switch(action) {
                case 0:
                    /**
                     * Open the match details
                     */

                    MatchDetailsViewFragment detailsFragment = new MatchDetailsViewFragment();
                    detailsFragment.setMatch(match);

                    // The details screen is pushed to the tab manager and placed in
                    // frame_container with a back-stack entry, so back returns to this list.
                    TabManager.peekInstance().pushContent(detailsFragment);
                    getFragmentManager().beginTransaction().replace(R.id.frame_container, detailsFragment).addToBackStack("").commit();
                    break;
                case 1:
                    /**
                     * Add to favorites
                     */
                    match.setFavorite(true);
                    // Adding a favourite also sets the match's notification mask, computed by the
                    // start manager from the match id.
                    AppContext.getInstance().getStartManager().setMatchNotifications(match.id, AppContext.getInstance().getStartManager().getItemMask(0, match.id, true));
                    break;
                case 2:
                    /**
                     * Remove from favorites
                     */
                    if (!match.setFavorite(false, true)) {
                        // setFavorite(false, true) returning false means the match stays a
                        // favourite, and a dialog explains why with
                        // match_favorite_is_team_or_comp.
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // Create and show the dialog.
                        MessageDialog.newInstance(R.string.match_favorite_is_team_or_comp).show(transaction, "dialog");
                    }
                    break;

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // A plain tap behaves like tapping the front of a swipe row: both open the match details.
        performAction(position, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, adapter and listeners are built once; later calls return the cached view.
        if (rootView == null) {
            competitionId = getArguments().getInt("competition", 0);
            //Inflate
            rootView = inflater.inflate(R.layout.glist_swipe_fragment, null, false);
            initToasts(true);
            //Create the adapter
            if(fixturesAdapter == null){
                // The constructor already registers the listener, and onRetry then sends the first
                // fixtures request.
                fixturesAdapter = new FixturesAdapter(getActivity(), this, competitionId);
                // This first onRetry sets retryPending, so an onTabSelected straight after sends
                // no second request.
                fixturesAdapter.onRetry();
                setAdapter(fixturesAdapter);
            }

            SwipeListView listView = (SwipeListView) rootView.findViewById(android.R.id.list);

            // Swipes do not wait for release: opening a row to the right adds the match to
            // favourites and to the left removes it.
            listView.setSwipeListViewListener(new BaseSwipeListViewListener() {

                @Override
                public void onClickFrontView(int position) {
                    Log.d("swipe", String.format("onClickFrontView %d", position));
                    performAction(position, 0);
                }

                @Override
                public void onStartOpen(int position, int action, boolean right) {
                    Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
                    //When swiping opens this method performs the action
                    if (right) {
                        performAction(position, 1);
                    } else {
                        performAction(position, 2);
                    }
                }

            });

            //These are the swipe actions
            listView.setSwipeActionLeft(3);
            // Both directions use the same swipe action value.
            listView.setSwipeActionRight(3);

            //Never open on long press
            listView.setSwipeOpenOnLongPress(false);
        }

        //Return inflated view
        return rootView;
    }
}
