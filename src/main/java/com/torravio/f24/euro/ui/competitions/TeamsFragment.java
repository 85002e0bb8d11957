/*
 * Shows the teams list in a ListScreenFragment using glist_fragment, with an advertising view as
 * its list header. The first onCreateView of an instance creates a TeamsListController and makes
 * it the adapter, but sends no requests. Data loading starts from onTabSelected, which calls
 * onRetry when no retry is pending. Ads load only while the fragment is active. The page_teams
 * event is logged on tab selection only.
 */
package com.torravio.f24.euro.ui.competitions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.ui.Advertising.AdvertisingView;
import com.torravio.f24.euro.ui.app.F24;

public class TeamsFragment
        extends ListScreenFragment {

    /**
     * This fragment instance's controller, kept when its view is recreated. Only the instance's
     * first onCreateView creates it and sets the adapter.
     */
    TeamsListController teamsList = null;
    AdvertisingView advertising;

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
        // retryPending becomes true inside onRetry once the requests are queued, so a second tab
        // selection queues nothing more.
        if (teamsList != null && ! teamsList.retryPending ) {
            teamsList.onRetry();
        }
        // Unlike TeamsCountriesFragment, the ad is loaded on tab selection only while the fragment
        // is active.
        if (advertising != null && isActive())
            advertising.loadAd();
        trackPage();
    }

    @Override
    public void onShow() {
        if (advertising != null)
            advertising.loadAd();
    }

    private void trackPage(){
        F24.peekInstance().logEvent("page_teams", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.glist_fragment, null, false);

            // No onRetry here; the first data requests wait for onTabSelected.
            if (teamsList == null) {
                teamsList = new TeamsListController(getActivity(), this);
                setAdapter(teamsList);

            }
            advertising = (AdvertisingView) rootView.findViewById(R.id.advertising);
            if (advertising != null)  {
                headerView = advertising;
                advertising.setAdTag("main");
                // An inactive fragment does not load the ad here; a later tab selection or
                // hidden-position signal does.
                if (isActive()){
                    advertising.loadAd();
                }
            }

        }
        return rootView;

    }

    /**
     * Only delegates to the base class; the loading and content hooks add nothing for this screen.
     */
    @Override
    public void onShowLoading() {
        super.onShowLoading();
    }

    @Override
    public void onShowContent() {
        super.onShowContent();
    }

    @Override
    public void onPositionChanged(int position) {
        // The controller sends SENTINEL_HIDDEN when ad data arrives; here it reloads the ad while
        // active instead of moving the list.
        if (position == SENTINEL_HIDDEN){

            if (advertising != null && isActive() ){
                advertising.loadAd();
            }
        }else{
            super.onPositionChanged(position);
        }
    }
}
