/*
 * A list screen for one team's matches, with a header of three tabs: home, all and away. The first
 * onCreateView reads the team id from the arguments, registers the tab buttons with "all" active,
 * creates a TeamFixturesAdapter and starts loading. It also wires a swipe listener on the list. A
 * tab click restyles the buttons and switches the adapter's result. Row clicks and swipes both go
 * through handleSwipeAction, which opens match details or changes the match's favorite state. A
 * page view is logged on creation and on each tab selection.
 */
package com.torravio.f24.euro.ui.team;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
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

public class TeamFixturesFragment extends ListScreenFragment{

	//data
	TeamFixturesAdapter fixturesAdapter = null;
	/**
	 * Read from the "team" argument in onCreateView. It stays 0 when the argument is missing.
	 */
	int teamId = 0;
	
	//buttons
	ClickableButton homeTab;
	ClickableButton awayTab;
	ClickableButton allTab;
	
	/**
	 * Builds the fragment with the team id in its arguments. onCreateView reads the id from there,
	 * not from a field.
	 */
	public static TeamFixturesFragment newInstance(int teamId){
		TeamFixturesFragment f = new TeamFixturesFragment();
		
		/* Put in the arguments bundle */
		Bundle args = new Bundle();
		// The team id travels under the "team" key, which onCreateView reads back.
		args.putInt("team", teamId);
		
	    f.setArguments(args);
		
		return f;
	}
	
	/**
	 * Both getters delegate to fixturesAdapter, which exists only after onCreateView has run. They
	 * return 0 when the adapter cannot read its current result.
	 */
	@Override
	public int getSelectionIndex() {
		return fixturesAdapter.getAdjustedPosition();
	}
	
	@Override
	public int getItemCount() {
		return fixturesAdapter.getDisplayPosition();
	}
	
	/**
	 * Logs "page_team" with the team's name when the repository knows the id. Otherwise it logs
	 * the id as text, so team 7 gives "7".
	 */
	private void trackPageView(){
		TeamData team = AppContext.getInstance().getTeamRepository().findTeam(teamId);
		
		if(team != null){
			F24.peekInstance().logEvent("page_team",team.name);
		}else{
			F24.peekInstance().logEvent("page_team",Integer.valueOf(teamId).toString());
		}
	}
	
	@Override
	public void onTabSelected() {
		// Both guards are needed because the tab can be selected before onCreateView has created the
		// adapter and view.
		if(fixturesAdapter != null) fixturesAdapter.onRetry();
		if(rootView != null) updateToasts();
		
		trackPageView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		// The view is cached in rootView, so everything below runs once per fragment instance.
		// Later calls return the same view without re-registering buttons or rebuilding the
		// adapter.
		if(rootView == null) {
			//parameters
			teamId = getArguments().getInt("team",0);
			
			
			//inflate open layout
			rootView = inflater.inflate(R.layout.team_fixture,null,false);
			
			//find header
			LinearLayout headerBtn = (LinearLayout) rootView.findViewById(R.id.listHeader);
			
			//register buttons
			homeTab = ButtonManager.getInstance().registerText(headerBtn, R.id.tableHome, R.color.tuatara, R.color.comps_header, 0, this);
			allTab = ButtonManager.getInstance().registerText(headerBtn, R.id.allMatches, R.color.tuatara, R.color.comps_header, 0, this);
			awayTab = ButtonManager.getInstance().registerText(headerBtn, R.id.tableAway, R.color.tuatara, R.color.comps_header, 0, this);
			
			//highlight action
			homeTab.enableHighlight();
			homeTab.showInactive();
			allTab.enableHighlight();
			allTab.showActive();
			allTab.setTextColorResource(R.color.whiteTwo);
			awayTab.enableHighlight();
			awayTab.showInactive();
			
			//set event color
			homeTab.setTextColorResource(R.color.tuatara);
			awayTab.setTextColorResource(R.color.tuatara);
			
			//load list data
			if(fixturesAdapter == null) {
				// The constructor has already called requestData. onRetry then asks the dispatcher
				// to load this team's matches and marks a retry as pending.
				fixturesAdapter = new TeamFixturesAdapter(getActivity(), this, teamId);
				fixturesAdapter.onRetry();
				
				//add toasts
				initToasts(true);
				setAdapter(fixturesAdapter);
				setToastTexts("", "");
			}
			
			trackPageView();
			
			//prepare swipes
			SwipeListView actionList = (SwipeListView) rootView.findViewById(android.R.id.list);
			
			//sets the swipes
			actionList.setSwipeListViewListener(new BaseSwipeListViewListener() {
                @Override
                public void onStartOpen(int position, int action, boolean right) {
                    Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
                    if(right)handleSwipeAction(position, 1);
                    else handleSwipeAction(position, 2);
                }

                @Override
                public void onClickFrontView(int position) {
                    Log.d("swipe", String.format("onClickFrontView %d", position));
                    
                    //means the match was clicked
                    handleSwipeAction(position,0);
                }
            });
			
            actionList.setSwipeActionLeft(3);
            actionList.setSwipeActionRight(3);
            // Long presses do not open a row, so only swipes and taps reach the listener.
            actionList.setSwipeOpenOnLongPress(false);
			      
		} 
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		// Each tab case makes the clicked tab active with whiteTwo text and the other two inactive
		// with tuatara text. It then switches the adapter result and calls restoreSelection.
		// super.onClick runs for every id, including ids not handled here.
		switch(v.getId()){
		case R.id.tableHome:
			homeTab.showActive();
			awayTab.showInactive();
			allTab.showInactive();
			
			homeTab.setTextColorResource(R.color.whiteTwo);
			awayTab.setTextColorResource(R.color.tuatara);
			allTab.setTextColorResource(R.color.tuatara);
			
			fixturesAdapter.selectHomeTab();
			restoreSelection();
			break;
		case R.id.allMatches:
			homeTab.showInactive();
			awayTab.showInactive();
			allTab.showActive();
			
			homeTab.setTextColorResource(R.color.tuatara);
			awayTab.setTextColorResource(R.color.tuatara);
			allTab.setTextColorResource(R.color.whiteTwo);
			
			fixturesAdapter.selectAllTab();
			restoreSelection();
			break;
		case R.id.tableAway:
			homeTab.showInactive();
			awayTab.showActive();
			allTab.showInactive();
			
			homeTab.setTextColorResource(R.color.tuatara);
			awayTab.setTextColorResource(R.color.whiteTwo);
			allTab.setTextColorResource(R.color.tuatara);
			
			fixturesAdapter.selectAwayTab();
			restoreSelection();
			break;
		default:
			break;
		}
		
		super.onClick(v);
	}

	/**
	 * 
	 * @param position 0=normal click
	 * 			1 = reveal (favorite on)
	 * 			2 = dismiss (favorite off)
	 */
	public void handleSwipeAction(int position, int action){
		// Only rows of view type 2 are treated as matches and cast to MatchData. Rows of any other
		// type do nothing for any action.
		int type = fixturesAdapter.getItemViewType(position);
		
		if(type == 2){
			MatchData m = (MatchData)fixturesAdapter.getItem(position);
			
			switch(action){
			case 0:
				//show mfrag
				MatchDetailsViewFragment fdetails = new MatchDetailsViewFragment();
				fdetails.setMatch(m);
				
				//set fragment to tab
				TabManager.peekInstance().pushContent(fdetails);
		        // The details fragment is registered with the TabManager and replaces the
		        // frame_container content. It goes on the back stack, so pressing back returns to
		        // this list.
		        getFragmentManager()
		        	.beginTransaction()
		        	.replace(R.id.frame_container, fdetails)
		        	.addToBackStack("")
		        	.commit();
				break;
			case 1:
				//push it
				m.setFavorite(true);
				// Marks the match as favorite, then sets its notifications to the mask the start
				// manager computes for this match id.
				AppContext.getInstance().getStartManager().setMatchNotifications(m.id, AppContext.getInstance().getStartManager().getItemMask(0, m.id, true));
				break;
				
			case 2:
				// setFavorite(false, true) returns false when the favorite cannot be removed. In
				// that case the match stays favorite and a message dialog explains why.
				if(!m.setFavorite(false,true)){
					//show the dialog, since this match cant be de-favorited
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					MessageDialog.newInstance(R.string.match_favorite_is_team_or_comp).show(ft,"dialog");
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
            final int position, final long id) {
		
		// A plain item click takes the same path as a tap on a swipe row's front view.
		handleSwipeAction(position,0);
    }
	
}
