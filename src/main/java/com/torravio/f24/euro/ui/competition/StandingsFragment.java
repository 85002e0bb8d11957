/*
 * Shows a competition's standings list with an advertising view as its header, or an empty message
 * when the competition has no standings. onCreateView decides once, from the cached competition
 * and its available_standings flag, whether to build a StandingsAdapter and the ad header or to
 * hide the list. The ad reloads when the tab becomes visible, is selected or shown, or when the
 * position SENTINEL_HIDDEN arrives.
 */
package com.torravio.f24.euro.ui.competition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.Advertising.AdvertisingView;
import com.torravio.f24.euro.ui.app.F24;

/**
 * 
 * @brief The Competition Standings
 * 
 */
public class StandingsFragment extends ListScreenFragment {
    /* Adapter */
    StandingsAdapter standingsAdapter = null;

    /* Advertising view */
    AdvertisingView advertisingView;

    /* Competition Id */
    int competitionId;

    /**
     * @param competitionId The id of the competition to show
     *
     * */

    public static StandingsFragment newInstance(int competitionId) {
        StandingsFragment p = new StandingsFragment();
        Bundle b = new Bundle();
        b.putInt("competition",competitionId);
        p.setArguments(b);
        return p;
    }

    private void trackPageView(){
        // The event carries the competition name when it is cached and otherwise the id as decimal
        // text.
        CompetitionData c = AppContext.getInstance().getCacheManager().getCompetition(competitionId);
        if(c != null)
            F24.getInstance().logEvent("page_competition_table",c.name);
        else
            F24.getInstance().logEvent("page_competition_table",Integer.valueOf(competitionId).toString());
    }

    @Override
    public void setUserVisibleHint(boolean toCurrentTab) {
        // The ad reloads only when the tab turns visible, the ad view exists and the fragment is
        // active.
        super.setUserVisibleHint(toCurrentTab);

        //Refresh
        if (toCurrentTab && advertisingView!=null && isActive()) {
            advertisingView.loadAd();
        }
    }

    /**
     * Left empty, so the list's scrolling changes nothing in the advertising header.
     */
    @Override
    public void updateHeader(AbsListView view) {
    }

    @Override
    public void onTabSelected() {
        // The adapter is null when the competition has no standings, and then no request is made.
        if (standingsAdapter != null) {
            standingsAdapter.onRetry();
        }
        if(advertisingView != null && isActive())
            advertisingView.loadAd();
        trackPageView();
    }

    @Override
    public void onTabReselected() {
        //Nothing so far
    }

    @Override
    public void onShow() {
        // Unlike onTabSelected, this reload does not check isActive.
        if (advertisingView != null) {
            advertisingView.loadAd();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the id falls back to the app's competition; with arguments but no
        // "competition" key, getInt returns 0.
        if (rootView==null) {
            // The "competition" argument set in newInstance; the root Tables tab has none and shows
            // the app's competition.
            competitionId = getArguments() != null ? getArguments().getInt("competition") : AppContext.getInstance().getApplicationInfo().getCompetition();
            //Inflate
            rootView = inflater.inflate(R.layout.competition_table, null, false);
            // The competition must already be cached; a missing one takes the empty branch, like a
            // competition without standings.
            CompetitionData competition = AppContext.getInstance().getCacheManager().getCompetition(competitionId);

            if (competition!=null && competition.available_standings) {

                if(standingsAdapter == null){
                    // The constructor registers the listener and onRetry sends the first table
                    // request; retryPending then blocks a second one from onTabSelected.
                    standingsAdapter = new StandingsAdapter(getActivity(), this, competitionId);
                    standingsAdapter.onRetry();
                    setAdapter(standingsAdapter);
                }
                //Find AdvertisingView
                advertisingView = (AdvertisingView)rootView.findViewById(R.id.advertising);
                // The ad view becomes the list header and loads an ad for the "main" tag.
                if(advertisingView!=null) {
                    //Add header
                    headerView = advertisingView;
                    advertisingView.setAdTag("main");
                    advertisingView.loadAd();
                }

                // resumed is set only when the list is built; the empty branch leaves it as it
                // was.
                resumed = true;
            } else {
                //Hide list
                TextView empty = (TextView) rootView.findViewById(R.id.empty);
                ListView list = (ListView)rootView.findViewById(android.R.id.list);
                ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);

                // The empty message replaces both the list and the progress bar.
                empty.setVisibility(View.VISIBLE);
                empty.setText(R.string.table_empty);

                list.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
        return rootView;
    }

    @Override
    public void onPositionChanged(int position) {
        // SENTINEL_HIDDEN only reloads the ad when active; every other position goes to the base
        // handling.
        if (position==SENTINEL_HIDDEN) {
            if (advertisingView!=null && isActive()) {
                advertisingView.loadAd();
            }
        } else {
            super.onPositionChanged(position);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
