/*
 * Shows the finished matches of two teams as two swipeable tabs, built from the team ids stored
 * under "team_h" and "team_g". onCreateView builds everything only on its first call and caches
 * rootView, so later calls return the same view and list fragments. The first team's list is
 * created with type -1 and the second's with 1. Each tab is titled with the team's fitName from
 * the team repository. The tabs are handed to a TabManager that TabPagerBinder ties to the
 * TabLayout and ViewPager. The back area and back button both reload the app menu's current tab,
 * and the TabContent callbacks do nothing.
 */
package com.torravio.f24.euro.ui.teamfixtures;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabPagerBinder;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.net.AppContext;

public class TeamResultsFragment extends Fragment implements View.OnClickListener, TabContent {
    View rootView=null;
    TeamResultsListFragment homeResults, awayResults;
    int homeTeamId, awayTeamId;
    TabLayout tabLayout;
    ViewPager pager;

    TabPagerBinder tabController;
    TabManager tabPages;


    /**
     * teamId1 becomes the first tab and teamId2 the second.
     */
    public static TeamResultsFragment newInstance(int teamId1, int teamId2) {
        TeamResultsFragment frag = new TeamResultsFragment();
        Bundle args = new Bundle();
        args.putInt("team_h", teamId1);
        args.putInt("team_g", teamId2);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.teams_results_view, null, false);

            if (homeResults == null){
                // A missing argument yields team id 0.
                this.homeTeamId = getArguments().getInt("team_h",0);
                homeResults = TeamResultsListFragment.newInstance(homeTeamId, -1);
            }
            if (awayResults == null){
                this.awayTeamId = getArguments().getInt("team_g",0);
                awayResults = TeamResultsListFragment.newInstance(awayTeamId, 1);
            }

            /*Layout Button Back*/
            ButtonManager.getInstance().registerLayout(rootView, R.id.mdBackArea, 0, 0, 0, this);
            ButtonManager.getInstance().registerButton(rootView, R.id.mdBack, 0, 0, 0, this);

            // Both ids must resolve to a team, because fitName is read from each result when the
            // tabs are added.
            TeamData tdHome = AppContext.getInstance().getTeamRepository().findTeam(homeTeamId);
            TeamData tdAway = AppContext.getInstance().getTeamRepository().findTeam(awayTeamId);

            tabLayout = (TabLayout)rootView.findViewById(R.id.tabs);
            pager = (ViewPager)rootView.findViewById(R.id.pagerMain);

            tabController = new TabPagerBinder();
            tabController.bind(tabLayout, pager, this);
            tabController.setTitle("com.torravio.f24.euro");

            tabPages = new TabManager();
            tabPages.setDefaultLayout(R.layout.explore_tab_layout);
            tabPages.addTab(homeResults, R.layout.explore_tab_layout, tdHome.fitName);
            tabPages.addTab(awayResults, R.layout.explore_tab_layout, tdAway.fitName);

            // The first team's tab is selected before the manager is handed to the binder, and
            // attach runs only after both tabs and the index are set.
            tabPages.setCurrentIndex(0);
            tabController.setTabManager(tabPages);

            tabController.attach();

            // Both lists get this fragment as their callback only after the pager is attached.
            homeResults.setCallback(this);
            awayResults.setCallback(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back area and the back button share one action.
            case R.id.mdBackArea:
            case R.id.mdBack:
                AppMenu.getInstance().reloadCurrentTab();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onHide() {

    }
}
