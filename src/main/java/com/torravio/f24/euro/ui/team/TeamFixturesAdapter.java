/*
 * Lists one team's matches in three views: every match of the team, matches where it is the home
 * team, and matches where it is the guest team. The constructor builds three MatchFilter sources
 * and registers them as results 0, 1 and 2. It then subscribes to the API client under the
 * adapter's tag, and onReset removes that subscription. Notification callbacks route by id: 22
 * uses the base list handling, while 27 and 29 dispatch button resource ids to the hosting screen.
 * resolveResult keeps only incoming matches that involve this team.
 */
package com.torravio.f24.euro.ui.team;

import android.support.v4.app.FragmentActivity;

import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.MatchFilter;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.Matches.MatchHeaderFactory;
import com.torravio.f24.euro.helpers.AppHelper;

public class TeamFixturesAdapter extends DataListAdapter {
	
	public static int TAB_FIXTURES = 1;
	int TAB_RESULTS = 2;
	int TAB_TABLE = 3;
	
	/**
	 * The three sources are registered as results 0 (all), 1 (home) and 2 (away). The select*Tab
	 * methods depend on that order.
	 */
	MatchFilter allSource;
	MatchFilter homeSource;
	MatchFilter awaySource;
	
	/**
	 * Used by the three filters, by the request filters and by onRetry. onLoading also compares
	 * it, as decimal text, with the notification key.
	 */
	int teamId = 0;
	
	public TeamFixturesAdapter(FragmentActivity activity, ListScreenFragment caller, int id) {
		super(activity, caller);
		
		// The tag is "T", the team id, "_" and the current time in whole seconds, for example
		// "T7_1234" for team 7 at 1234 s. requestData registers the listener under this key and
		// onReset removes it, so the tag must be set before requestData runs.
		setTag("T"+id+"_"+System.currentTimeMillis() / 1000L);
		teamId = id;
		
		allSource = new MatchFilter();
		allSource.setHeaderLabel(-100, "Matches", R.drawable.ico_fixed_matches);
		// All three filters share this one header factory in mode 2, so rows and headers are
		// styled the same in every tab.
		MatchHeaderFactory hFactory = new MatchHeaderFactory();
		hFactory.setMode(2);
		allSource.setRowStyle(hFactory);
		// The all source uses filterByTeam, while the other two use filterByHomeTeam and
		// filterByGuestTeam. A match therefore appears in "all" and in exactly one of home or
		// away.
		allSource.filterByTeam(teamId);
		
		homeSource = new MatchFilter();
		homeSource.setHeaderLabel(-100, "Matches", R.drawable.ico_fixed_matches);
		homeSource.setRowStyle(hFactory);
		homeSource.filterByHomeTeam(teamId);
		
		awaySource = new MatchFilter();
		awaySource.setHeaderLabel(-100, "Matches", R.drawable.ico_fixed_matches);
		awaySource.setRowStyle(hFactory);
		awaySource.filterByGuestTeam(teamId);
		
		addResult(0,allSource,activity);
		addResult(1,homeSource,activity);
		addResult(2,awaySource,activity);
		
		// Called last, so the listener is only registered once all three sources exist and are
		// added.
		requestData();
	}
	
	/**
	 * Collects the message filters this adapter listens to: id 22 keyed by the team for match and
	 * competition data, ids 6 and 28 for match data, ids 27 and 29 with no type, and id 22 with
	 * the team id. It registers them under the adapter's tag.
	 */
	public void requestData(){
		DataListAdapter.MessageListener msgs = new DataListAdapter.MessageListener();
		
		//matches
		msgs.addFilter(ItemRegistry.createMessageWithInt(22, teamId, DATA_TYPES.MATCH_DTYPE));
		//competitions
		msgs.addFilter(ItemRegistry.createMessageWithInt(22, teamId, DATA_TYPES.COMPETITION_DTYPE));
		
		msgs.addFilter(ItemRegistry.createMessageForType(6,DATA_TYPES.MATCH_DTYPE));
		
		msgs.addFilter(ItemRegistry.createMessageForType(28,DATA_TYPES.MATCH_DTYPE));
		
		//favs and push		
		msgs.addFilter(27);
		msgs.addFilter(29);
		
		msgs.addFilter(22, teamId);
		
		AppContext.getInstance().getApiClient().addListener(tag, msgs);
	}
	public void selectHomeTab(){
		//home tab
		selectResult(1);
	}
	public void selectAwayTab(){
		//away tab
		selectResult(2);
	}
	
	public void selectAllTab(){
		//all tab
		selectResult(0);
	}
	
	/**
	 * Casts the current result to MatchFilter. Any exception, such as a missing current result or
	 * another result type, gives 0. getDisplayPosition below follows the same rule.
	 */
	public int getAdjustedPosition(){
		try{
			MatchFilter m = (MatchFilter) getCurrentResult();
			return m.getAdjustedPosition();
		}catch(Exception ex){
			return 0;
		}
	}
	
	public int getDisplayPosition(){
		try{
			MatchFilter m = (MatchFilter) getCurrentResult();
			return m.getDisplayPosition();
		}catch(Exception ex){
			return 0;
		}
	}

	@Override
	public void onReset() {
		AppContext.getInstance().getApiClient().removeListener(tag);
		
	}


	@Override
	public void onLoading(Notification notification) {
		//override to filter matches
		
		int type = notification.getId();
		// This local tag is the notification key and hides the adapter's tag field inside this
		// method. For team 7, only the key "7" passes the check below.
		String tag = notification.getKey();
		
		// Loading 29 of this team (NotificationsManager.setTeamNotifications announces it) dispatches
		// 111, which TeamViewFragment uses to disable the push button. Other loading
		// notices except 22 are ignored.
		if(type == 29 && notification.getType() == DATA_TYPES.TEAM_DTYPE && Integer.valueOf(teamId).toString().equals(tag)) {
			dispatcher.sendPosition(111);
		}else if(type == 22){
			super.onLoading(notification);
		}
	}


	@Override
	public void onApiError(Notification notification , int errorCode , String message) {
		// Id 29 dispatches the push button id so the screen can refresh that button. Id 22 gets
		// the base error handling, and all other ids are ignored.
		int msg = notification.getId();
		
		if(msg == 29){
			//no push
			dispatcher.sendPosition(R.id.cTbPush);
		} else if (msg == 22){
			super.onApiError(notification, errorCode, message);
		}
		
	}


	@Override
	public void onApiSuccess(Notification notification) {
		//overload to dispatch favorite message
		int msg = notification.getId();
		
		
		// For ids 29 and 27, the button id is dispatched first and then super.onDataReady is
		// called instead of super.onApiSuccess. Every other id takes the base success path.
		if(msg == 29){
			//push
			dispatcher.sendPosition(R.id.cTbPush);
			
			super.onDataReady(notification);
		}else if(msg == 27){
			//favorite teams
			dispatcher.sendPosition(R.id.cTbFavorite);
			super.onDataReady(notification);
		} else {
			super.onApiSuccess(notification);
		}
	}


	@Override
	public ItemRegistry.ChangeType resolveResult(Object item, ItemRegistry.ChangeType changeType, Notification notification) {
		// Only MATCH_DTYPE items can be claimed. A match is returned with changeType unchanged
		// when its home or guest team_id equals teamId. Any other match, any cast or null failure
		// (which is logged), and any other data type end in NOTMINE.
		switch(notification.getType()){
		case MATCH_DTYPE:
			//read the match & check if its home or away team is the one from this screen
			try{
				MatchData match = (MatchData)item;
				//check if match belongs to our team in the screen
				if(match.home.team_id == teamId) return changeType;
				if(match.guest.team_id == teamId) return changeType;
					
			}catch(Exception ex){
				AppHelper.logDebug("####################################### ERR ######################### TeamFixture TEAM_FIXTURESMATCH_DTYPE updateType:" + changeType.toString());
			}
			
			break;
		default:
			break;
		}
		return ItemRegistry.ChangeType.NOTMINE; 

	}


	@Override
	public void onRetry() {
		// Asks the request dispatcher to reload this team's matches and sets the inherited
		// retryPending flag.
		AppContext.getInstance().getRequestDispatcher().loadTeamMatches(teamId);
		retryPending = true;
		
	}


	

}
