/*
 * Shows the teams and countries list in a ListScreenFragment with an advertising view as its list
 * header. The first onCreateView of an instance inflates the layout and sets the title. It creates
 * a TeamsListController, starts its data requests at once and makes it the adapter. Tab selection,
 * showing the fragment and the hidden-position signal each reload the ad. The page_competitions
 * event is logged on creation and on each tab selection.
 */
package com.torravio.f24.euro.ui.competitions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.ui.Advertising.AdvertisingView;
import com.torravio.f24.euro.ui.app.F24;

public class TeamsCountriesFragment
        extends ListScreenFragment {

    /**
     * This fragment instance's controller. Later onCreateView calls of the same instance reuse it
     * and do not call setAdapter again.
     */
    TeamsListController teamsList = null;
    /**
     * Null when the layout has no R.id.advertising view; every use checks for null first.
     */
    AdvertisingView advertising;

    /**
     * Empty override, so scroll changes update no header from this screen.
     */
    @Override
    public void updateHeader(AbsListView view) {

    }

    /**
     * Has no body, so the reload that onTabSelected triggers does nothing.
     */
    public void onReload() {

    }

    @Override
    public void showLoadingLayout() {
        if (teamsList != null)
            teamsList.refresh();
        super.showLoadingLayout();
    }

    @Override
    public void onTabSelected() {
        resumed = true;
        if (rootView != null)
            onReload();
        if (advertising != null)
            advertising.loadAd();
        trackPage();
    }

    @Override
    public void onShow() {
        if (advertising != null)
            advertising.loadAd();
    }

    private void trackPage(){
        // Logs the page event with an empty second argument through the app instance.
        F24.peekInstance().logEvent("page_competitions", "");
    }

    @Override
    public void onPositionChanged(int position) {
        // SENTINEL_HIDDEN is a signal rather than a position: it reloads the ad only while the
        // fragment is active and never reaches the base handler.
        if (position == SENTINEL_HIDDEN){

            if (advertising != null && isActive() ){
                advertising.loadAd();
            }
        }else{
            super.onPositionChanged(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The view is built only once per instance; later calls return the same rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.teams_countries, null, false);
            TextView tbTitle = (TextView) rootView.findViewById(R.id.tbTitle);
            tbTitle.setText(R.string.explore_tab_teams);
            resumed = true;
            if (teamsList == null) {
                teamsList = new TeamsListController(getActivity(), this);
                // Starts the country and team requests right away, whereas TeamsFragment waits for
                // tab selection.
                teamsList.onRetry();
                setAdapter(teamsList);

            }
            advertising = (AdvertisingView) rootView.findViewById(R.id.advertising);
            if (advertising != null)  {
                // The ad view is kept in the base class's headerView field.
                headerView = advertising;
                advertising.setAdTag("main");
                advertising.loadAd();
            }

            trackPage();
        }
        return rootView;

    }
}
