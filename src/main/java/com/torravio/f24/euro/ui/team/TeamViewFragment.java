/*
 * The screen for one team: a header with team and country names and flags, back, favorite and push
 * buttons, and a pager with a single fixtures tab. onCreateView builds all of this once from the
 * team repository and creates a TeamFixturesFragment with this fragment as its callback. A click
 * on favorite changes the team's favorite state, and a click on push opens the notification
 * settings. onPositionChanged handles the ids TeamFixturesAdapter dispatches (cTbFavorite, cTbPush
 * and 111) and refreshes or disables the matching button. onHide unregisters the buttons and
 * forwards the call to the fixtures fragment.
 */
package com.torravio.f24.euro.ui.team;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.TorravioLibs.ui.container.GViewPager;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabPagerBinder;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.data.NotificationsManager;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.helpers.AppHelper;

public class TeamViewFragment extends Fragment implements View.OnClickListener, TabContent {

	GViewPager viewPager;
	TabLayout tabLayout;
	TabPagerBinder tabController;
	TabManager tabConfig;

	//data
	int teamId = 0;
	
	/**
	 * Created once and reused, so the tab and its adapter survive repeated onCreateView calls on
	 * this instance.
	 */
	TeamFixturesFragment fixturesFragment;
	
	String favoriteTag;
	String pushTag;
	
	View rootView = null;
	
	public static TeamViewFragment newInstance(int id){
	    TeamViewFragment f = new TeamViewFragment();
	    // Also stored in the arguments. onCreateView reads teamId back from there, which overrides this
	    // field.
	    f.teamId = id;
	
	    /* Put in the arguments bundle */
	    Bundle args = new Bundle();
	    args.putInt("team", id);
	
	    f.setArguments(args);
	    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The view is cached. Header, buttons and tabs are built only on the first call.
		if(rootView == null){
			//read team
			teamId = getArguments().getInt("team",0);
			
			// findTeam must return data for this id. team is dereferenced below without a null
			// check.
			TeamData team = AppContext.getInstance().getTeamRepository().findTeam(teamId);
			
			//load fragments
			if(fixturesFragment == null){
				// The fixtures fragment gets this fragment as its callback.
				fixturesFragment = TeamFixturesFragment.newInstance(teamId);
				fixturesFragment.setCallback(this);
			}
			
			//inflate
			rootView = inflater.inflate(R.layout.team_view,null,false);
			
			//buttons
			ButtonManager.getInstance().registerLayout(rootView, R.id.gBackArea, 0, 0, 0, this);
			ButtonManager.getInstance().registerButton(rootView, R.id.gBack, 0, 0, 0, this);
			
			//favorites
			ButtonManager.getInstance().registerLayout(rootView, R.id.cTbFavoriteArea , 0, 0, 0, this);
			favoriteTag = "tm_f_" + System.currentTimeMillis() / 1000L;
			ClickableButton cbFav = ButtonManager.getInstance().registerButton(rootView, favoriteTag, R.id.cTbFavorite, R.drawable.ico_nav_fav_on_24, R.drawable.ico_nav_fav_off_24, R.drawable.ico_nav_fav_off_24, this);
			if(team.isFavorite()) 
				cbFav.showActive();
			else 
				cbFav.showInactive();
			// Once the button is registered, the resource id is appended to the stored tag, for
			// example "tm_f_1234" followed by the id's decimal value. onPositionChanged passes
			// this longer form to getButton, and onHide passes it to removeButton.
			favoriteTag = favoriteTag + R.id.cTbFavorite;
			
			//push
			ButtonManager.getInstance().registerLayout(rootView, R.id.cTbPushArea , 0, 0, 0, this);
			pushTag = "tm_p_" + System.currentTimeMillis() / 1000L;
			ClickableButton cb = ButtonManager.getInstance().registerButton(rootView, pushTag, R.id.cTbPush, R.drawable.ico_nav_notify_on_24, R.drawable.ico_nav_notify_off_24, R.drawable.ico_nav_notify_disabled, this);
			
			// The push button starts active only when the start manager reports notifications for
			// this team. Otherwise it starts inactive.
			if(AppContext.getInstance().getStartManager().hasTeamNotifications(team.id)) 
				cb.showActive();
			else 
				cb.showInactive();
			pushTag = pushTag + R.id.cTbPush;
			
			//view inflated
			SimpleDraweeView countryFlag = (SimpleDraweeView)rootView.findViewById(R.id.countryFlag);
			TextView countryName = (TextView)rootView.findViewById(R.id.cTbCountryName);
			SimpleDraweeView teamFlag = (SimpleDraweeView)rootView.findViewById(R.id.teamFlag);
			// The team flag is loaded only when it is non-null. Without a country, the country
			// name is blanked and the country flag is left as it is.
			if(team.getFlag() != null)
				AppHelper.loadProcessedImage(teamFlag, team.getFlag(),getContext());
			TextView teamName = (TextView)rootView.findViewById(R.id.cTeamName);
			
			if(team.country != null) {
				countryName.setText(team.country.name);
				if( team.country.getFlag() != null) 
					countryFlag.setImageURI(Uri.parse(team.country.getFlag()));
			} else 
				countryName.setText("");
			
			teamName.setText(team.fitName);
			
			//get tabs elements
			tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
			viewPager = (GViewPager) rootView.findViewById(R.id.pagerMain);
					
			//disable pager
			viewPager.setPagingEnabled(false);	
					
			//add pages
			//prepare the bind with the pager
			tabController = new TabPagerBinder();
			tabController.bind(tabLayout, viewPager,this);
			
			tabController.setTitle("com.torravio.f24.euro");
			
			//sets the tabs pages
			tabConfig = new TabManager();
			tabConfig.setDefaultLayout(R.layout.explore_tab_layout);

			tabConfig.addTab(fixturesFragment, R.layout.explore_tab_layout, R.string.competition_tab_fixtures);
			tabConfig.setCurrentIndex(0);
			// The tab manager is given to the binder before attach. It has one fixtures tab, and
			// index 0 is current.
			tabController.setTabManager(tabConfig);
					
			//attach pager
			tabController.attach();
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.gBackArea:
		case R.id.gBack:
			// Back does not pop this fragment. It asks the app menu to reload its current tab.
			AppMenu.getInstance().reloadCurrentTab();
			
			break;
		case R.id.cTbFavoriteArea:
		case R.id.cTbFavorite:
			TeamData team = AppContext.getInstance().getTeamRepository().findTeam(teamId);
				
			// Removing a favorite also clears the team's notifications by passing 0 first. Adding
			// one only sets the flag. Neither branch restyles the button here, because its look is
			// refreshed in onPositionChanged.
			if(team.isFavorite()) {
				AppContext.getInstance().getStartManager().setTeamNotifications(teamId, 0);
				team.setFavorite(false);
			} else
				team.setFavorite(true);
					
			break;
		case R.id.cTbPushArea:
		case R.id.cTbPush:
			team = AppContext.getInstance().getTeamRepository().findTeam(teamId);
			NotificationsManager.openNotifications(getActivity(),team.id,1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {
		//remove buttons
		ButtonManager.getInstance().removeButton(R.id.gBack);
		
		ButtonManager.getInstance().removeButton(favoriteTag);
		
		ButtonManager.getInstance().removeButton(pushTag);
		
		if(fixturesFragment != null)
			fixturesFragment.onHide();
	}

	@Override
	public void onPositionChanged(int ptab) {
		// Each refresh reads the team and its current state again instead of using values cached
		// in this fragment.
		switch(ptab){
		case R.id.cTbFavorite:
			TeamData team = AppContext.getInstance().getTeamRepository().findTeam(teamId);
			
			//update the favorite button
			ClickableButton cb = ButtonManager.getInstance().getButton(favoriteTag);
			if(team.isFavorite()) 
				cb.showActive();
			else 
				cb.showInactive();
			
			break;
		case R.id.cTbPush:
			team = AppContext.getInstance().getTeamRepository().findTeam(teamId);
			
			//update the push button
			cb = ButtonManager.getInstance().getButton(pushTag);
			if(AppContext.getInstance().getStartManager().hasTeamNotifications(team.id)) 
				cb.showActive();
			else 
				cb.showInactive();
			break;
		case 111:
			//dispatched by the adapter while this team is loading
			cb = ButtonManager.getInstance().getButton(pushTag);
			// Id 111 leaves the push button disabled. The cTbPush case does not re-enable it; it
			// only shows the button as active or inactive.
			cb.disable();
			break;
		default:
			break;
		}
	}

	
}
