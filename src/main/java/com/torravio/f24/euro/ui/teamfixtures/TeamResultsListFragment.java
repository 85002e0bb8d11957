/*
 * Shows one team's finished matches as a swipe list inside a team results tab. On first creation
 * onCreateView reads the team id and type from the arguments. It then builds a TeamResultsAdapter,
 * starts its load with onRetry, installs it and logs a page view. The list's taps and swipes are
 * routed to onRowAction, which opens match details, adds a favorite or removes one. Selecting the
 * tab again calls onRetry and logs the page view again. When the adapter reports a position change
 * while the match source holds no matches, an empty message is shown.
 */
package com.torravio.f24.euro.ui.teamfixtures;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.ui.MessageDialog;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV.SwipeListView;
import com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV.BaseSwipeListViewListener;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.ui.matchdetails.MatchDetailsViewFragment;

public class TeamResultsListFragment extends ListScreenFragment {
    TeamResultsAdapter resultsAdapter = null;
    int teamId = 0;
    ClickableButton neutralTabButton, homeTabButton, awayTabButton;

    public static TeamResultsListFragment newInstance(int teamId, int teamType) {
        TeamResultsListFragment frag = new TeamResultsListFragment();
        Bundle args = new Bundle();
        args.putInt("team", teamId);
        args.putInt("type", teamType);
        frag.setArguments(args);
        return frag;
    }

    private void trackPageView(){
        // If the team is not in the repository, the event carries the raw id, so team 7 logs "7".
        TeamData td = AppContext.getInstance().getTeamRepository().findTeam(teamId);
        if (td != null)
            F24.getInstance().logEvent("page_team", td.name);
        else
            F24.getInstance().logEvent("page_team", ((Integer)teamId).toString());
    }

    @Override
    public void onTabSelected(){
        if (resultsAdapter != null)
            resultsAdapter.onRetry();
        trackPageView();
    }

    private void showEmptyMessage() {
       TextView vt = (TextView)rootView.findViewById(R.id.empty);
       vt.setVisibility(View.VISIBLE);
       vt.setText(R.string.team_fixtures_empty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if(rootView == null)
        {
            teamId = getArguments().getInt("team",0);
            // A missing type falls back to -1, the first team's header style and side.
            int teamType = getArguments().getInt("type",-1);
            rootView = inflater.inflate(R.layout.team_fixture, null, false);

            LinearLayout listHeader = (LinearLayout) rootView.findViewById(R.id.listHeader);
            // The list header is hidden for this screen.
            listHeader.setVisibility(View.GONE);

            if (resultsAdapter == null){
                resultsAdapter = new TeamResultsAdapter(getActivity(), this, teamId,teamType);
                // The load starts before the adapter is installed, and it sets the adapter's
                // pending flag that the tab selection checks.
                resultsAdapter.onRetry();
                setAdapter(resultsAdapter);
            }

            trackPageView();

        /* Swipe Listener*/
            SwipeListView swipeListView = (SwipeListView) rootView.findViewById(android.R.id.list);
            swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
                @Override
                public void onStartOpen(int position, int action, boolean right) {
                    Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
                    // A swipe to the right favorites the row's match (action 1), and a swipe to
                    // the left removes it (action 2).
                    if(right)
                        onRowAction(position, 1);
                    else
                        onRowAction(position, 2);
                }

                @Override
                public void onClickFrontView(int position) {
                    Log.d("swipe", String.format("onClickFrontView %d", position));
                    onRowAction(position, 0);
                }
            });
            swipeListView.setSwipeActionLeft(3);
            swipeListView.setSwipeActionRight(3);
            // Long press does not open a row, so rows open only by swipe.
            swipeListView.setSwipeOpenOnLongPress(false);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Highlights the chosen tab button in whiteTwo and shows the other two as inactive in
            // tuatara.
            case R.id.tableHome:
               homeTabButton.showActive();
               awayTabButton.showInactive();
               neutralTabButton.showInactive();
               homeTabButton.setTextColorResource(R.color.whiteTwo);
               awayTabButton.setTextColorResource(R.color.tuatara);
               neutralTabButton.setTextColorResource(R.color.tuatara);
               break;
           case R.id.tableAway:
               homeTabButton.showInactive();
               awayTabButton.showActive();
               neutralTabButton.showInactive();
               homeTabButton.setTextColorResource(R.color.tuatara);
               awayTabButton.setTextColorResource(R.color.whiteTwo);
               neutralTabButton.setTextColorResource(R.color.tuatara);
               break;

           default:
               break;
       }
        // Every click, including unlisted ids, also passes to the base fragment's handler.
        super.onClick(v);
    }

    // action 0 opens the match details, 1 adds the match to the favorites, 2 removes it
    public void onRowAction(int position, int action) {
        // Only rows of view type 2 are treated as matches, and the MatchData cast relies on this;
        // any other row is ignored.
        if(resultsAdapter.getItemViewType(position) == 2){
            MatchData md = (MatchData) resultsAdapter.getItem(position);
            switch (action){
                case 0:{
                    MatchDetailsViewFragment mdFragment = new MatchDetailsViewFragment();
                    mdFragment.setMatch(md);
                    // The details fragment is pushed to the tab manager and also replaces the
                    // frame container, and the back stack entry lets the back key return to this
                    // list.
                    TabManager.peekInstance().pushContent(mdFragment);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.frame_container, mdFragment).addToBackStack("").commit();
                }
                break;
                case 1:
                   md.setFavorite(true);
                   // Turns on notifications for the match, using the mask the start manager
                   // computes for this match id.
                   AppContext.getInstance().getStartManager().setMatchNotifications(md.id, AppContext.getInstance().getStartManager().getItemMask(0, md.id, true));
                   break;
               case 2:
                   // When unfavoriting returns false, the match stays as it is and a dialog
                   // explains why.
                   if(!md.setFavorite(false, true)){
                       FragmentTransaction ft = getFragmentManager().beginTransaction();
                       MessageDialog.newInstance(R.string.match_favorite_is_team_or_comp).show(ft, "dialog");
                   }
                   break;
           }
       }
    }

    @Override
    public void onPositionChanged(int newpos) {
        // The adapter reports an empty list before the rows of its answer are shown, so the
        // empty message shows only when the team's results hold no match.
        if (resultsAdapter.matchSource.getCount() == 0)
            showEmptyMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain item click acts the same as a tap on a row's front view.
        onRowAction(position, 0);
    }
}
