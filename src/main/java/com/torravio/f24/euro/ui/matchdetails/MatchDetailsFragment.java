/*
 * Hosts one match's detail list. newInstance stores the match id in the arguments, and
 * onCreateView builds the view, the adapter and the advertising header once, then reuses rootView
 * on later calls. Tab and show events update the ad tag and log a page view. Item taps open the
 * container the adapter returns, and onHide stops the adapter's requests and refreshes.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.Advertising.AdvertisingView;
import com.torravio.f24.euro.ui.app.F24;

public class MatchDetailsFragment extends ListScreenFragment {

    MatchDetailsAdapter detailsAdapter = null;
    /**
     * Read from the arguments in onCreateView; 0 when the argument is absent.
     */
    private int matchId;
    AdvertisingView advertising;
    /**
     * Fetched from the dispatcher by updateAdTag and not fetched again once found.
     */
    MatchData matchData;
    public MatchDetailsFragment() {
        AppHelper.logDebug("NEW MATCH DETAILS LIST");
    }

    public static MatchDetailsFragment newInstance(int matchId) {
        MatchDetailsFragment fragment = new MatchDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("matchId", matchId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skipped when there is no header or the fragment is inactive. The tag is "odds" only for a
     * playing match with odds, otherwise "details". With no match data the tag is left unchanged,
     * but the ad still loads.
     */
    public void updateAdTag() {
        if(advertising == null) return;
        if(!isActive()) return;
        if(matchData == null) {
            matchData = (MatchData)AppContext.getInstance().getRequestDispatcher().getItem(matchId);
        }
        if (matchData != null) {
            if (matchData.isPlaying() && matchData.hasOdds()) {
                advertising.setAdTag("odds");
            } else {
                advertising.setAdTag("details");
            }
        }
        advertising.loadAd();
    }

    /**
     * Logs "page_match" with "Home_Guest" team names, or with the bare match id while the match or
     * its teams are not loaded.
     */
    private void trackPageView() {
        if(matchData!=null&&matchData.teamHome!=null&&matchData.teamGuest!=null) {
            F24.peekInstance().logEvent("page_match", matchData.teamHome.name+"_"+matchData.teamGuest.name);
        } else {
            F24.peekInstance().logEvent("page_match", Integer.valueOf(matchId).toString());
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        updateAdTag();
        trackPageView();
    }

    @Override
    public void onShow(){
        updateAdTag();
    }

    /**
     * Overridden empty, so the base class's selection restore does not run on this screen.
     */
    @Override
    public void restoreSelection() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and adapter are built only on the first call.
        if(rootView==null){
            matchId = getArguments().getInt("matchId", 0);
            rootView = inflater.inflate(R.layout.glist_fragment, null, false);
            resumed=true;
            if(detailsAdapter==null) {
                detailsAdapter = new MatchDetailsAdapter(getActivity(), this,matchId);
                // The constructor only subscribes, so this call starts the first details load.
                detailsAdapter.onRetry();
                setAdapter(detailsAdapter);
            }
            advertising = (AdvertisingView) rootView.findViewById(R.id.advertising);
            if(advertising!=null) {
                // The ad view becomes the list header, with "details" as its tag until updateAdTag
                // finds a playing match with odds.
                headerView = advertising;
                advertising.setAdTag("details");
                updateAdTag();
            }
            trackPageView();


        }
        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TabContent content = detailsAdapter.createContainer(view,position);
        if (content != null) {
            TabManager.peekInstance().pushContent(content);
            getFragmentManager().beginTransaction().replace(R.id.frame_container, (Fragment) content).addToBackStack("").commit();
        }
    }

    @Override
    public void onHide(){
        // After this the adapter is unsubscribed and its requests are cancelled. It is not
        // recreated while detailsAdapter is set.
        if(detailsAdapter!=null) detailsAdapter.stopResults();
    }
}
