/*
 * Builds the "today" competition filter list: every competition the cache reports as playing today
 * is marked shown or hidden and placed in a fresh CountryFilterItem, with favorites first.
 * applyFilter rebuilds that list and recounts showTodayCount and hiddenCount. onClick, selectAll
 * and deselectAll change a competition's showToday state, copy it into its country and the config
 * store, then refresh the tab title and the add/remove-all buttons. The constructor subscribes to
 * API messages under the adapter's tag and onReset unsubscribes. Notification handlers run under
 * lock, and resolveResult only records whether the last id-6 message carried a range.
 */
package com.torravio.f24.euro.ui.Matches.CompetitionsFilter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.app.events.MessageTags;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.CountryFilterItem;
import com.torravio.f24.euro.data.NotificationsManager;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;

public class CompetitionsFilterTodayAdapter extends DataListAdapter {
	/**
	 * Replaced by a new instance on every applyFilter call; updateTitle reads its count, so
	 * applyFilter must have run before a title update happens with a container set.
	 */
	private CountryFilterItem competitionList;
	/**
	 * Together with hiddenCount this always sums to the number of competitions applyFilter walked;
	 * onClick moves one unit between the two instead of recounting.
	 */
	private int showTodayCount;
	private int hiddenCount;
	TabManager container;
	/**
	 * Set by resolveResult from the type of the latest id-6 message and read by onApiSuccess to
	 * decide whether to send position 1.
	 */
	boolean rangeRequested = false;

	public CompetitionsFilterTodayAdapter( FragmentActivity activity, ListScreenFragment scr) {
		super(activity, scr);
		setTag("FilterCompsToday");
		sendCompetitionsRequest();
	}
	public void updateTitle(){
		if (container != null)
		{
			String[] titles = new String[2];
			titles[0] = AppHelper.getResourceString(R.string.today_up) + 
					" (" + showTodayCount + "/" + competitionList.getCount() + ")";
			container.setTabTitles( 0, titles);
		}
	}
	public void setContainer(TabManager _container){
		container = _container;
	}
	
	public void sendCompetitionsRequest() {
		DataListAdapter.MessageListener listener = new DataListAdapter.MessageListener();
		// Each filter selects which API messages reach this listener; ids 6 and 27 are registered
		// together with the data type they carry.
		listener.addFilter(ItemRegistry.createMessageForType(6, DATA_TYPES.RANGE_DTYPE));
		listener.addFilter(ItemRegistry.createMessageForType(27, DATA_TYPES.COMPETITION_DTYPE));
		listener.addFilter(29);
		listener.addFilter(16);
		listener.addFilter(6);
		
		// Registered under the adapter's tag so that onReset can remove exactly this listener.
		AppContext.getInstance().getApiClient().addListener(tag, listener);
	}
	
	void updateSelectionButtons()
	{
		updateTitle();
				
		ClickableButton addAllBtn = ButtonManager.getInstance().getButton(R.id.compsFilterAddAll);
		ClickableButton removeAllBtn = ButtonManager.getInstance().getButton(R.id.compsFilterRemoveAll);

		// Remove all is enabled only while something is shown, and add all only while something is
		// hidden; with both counters at zero both are disabled.
		if (showTodayCount > 0) 
			removeAllBtn.init();
		else removeAllBtn.disable();
		
		if (hiddenCount > 0) 
			addAllBtn.init();
		else addAllBtn.disable();
	}
	public boolean hasHiddenPlayingToday(){
		boolean hasHidden = false;
		// Rebuilds first so that getCount and getItem reflect the current list; the loop stops at
		// the first hidden competition that is playing today.
		rebuildResults();
		for (int i = 0; i < getCount(); i++) {
			CompetitionData comp = (CompetitionData)getItem(i);
			if (!comp.isShowToday() && comp.isPlayingToday()) { hasHidden = true; break; }
		}
		return hasHidden;
	}
	void selectAll() {
		applyFilter(1);
		updateSelectionButtons();
	}
	
	void deselectAll() {
		applyFilter(-1);
		updateSelectionButtons();
	}
	
	@Override
	public void onLoading(Notification n) {
		synchronized(lock) {
			switch (n.getId())
			{
			// Only id 16 passes its loading state to the base adapter; loading notices for other
			// ids are dropped.
			case 16:
				super.onLoading(n);
			}
		}
	}
	
	@Override
	public void onApiSuccess(Notification m) {
		synchronized(lock) {
			switch (m.getId())
			{
			case 6:
				if (rangeRequested) dispatcher.sendPosition(1);
				break;
			case 29:
				setLoading(true);
				// the key carries the competition id and a flag telling whether it became a favorite
				String key = m.getKey();
				// For example a flag of "1" marks the competition a favorite, while "0" leaves it
				// as it is; this path never clears a favorite.
				String favoriteFlag = MessageTags.extractTag(key);
				String competitionKey = MessageTags.beforeMarker(key);
				try {
					int cid = Integer.parseInt(competitionKey);
					if (Integer.parseInt(favoriteFlag) > 0) {
						CompetitionData d = AppContext.getInstance().getCacheManager().getCompetition(cid);
						if (!d.isFavorite()) {
							d.setFavorite(true);
						}
					}
				} catch(Exception e) {}
				super.onDataReady(m);
				break;
			default:
				super.onApiSuccess(m);
			
			}
		}
	}
	
	@Override
	public void onDataReady(Notification n) {
		synchronized(lock)
		{
			switch (n.getId())
			{
			// Ids 16 and 27 put the adapter into loading before the base handler processes the
			// data.
			case 16:
				setLoading(true);
				break;
			case 27:
				setLoading(true);
			}
			
			super.onDataReady(n);
		}
	}
	
	@Override
	public ItemRegistry.ChangeType resolveResult(Object newObj, ItemRegistry.ChangeType change, Notification m) {
		if (m.getId() == 6) {
			if (m.getType() == DATA_TYPES.RANGE_DTYPE) rangeRequested = true;
			else rangeRequested = false;
		}
		// Returning NOTMINE keeps every message's objects out of this list, which is built only by
		// applyFilter.
		return ItemRegistry.ChangeType.NOTMINE;
	}
	
	@Override
	public void onRetry() {
		// Mode 0 rebuilds from each competition's current showToday state without writing anything
		// back.
		applyFilter(0);
	}
	
	// show: 0 keeps each competition's state, 1 shows all, any other value hides all
	public void applyFilter(int show) {
		showTodayCount = 0;
		hiddenCount = 0;
		
		// A new list each time means competitions no longer playing today drop out.
		competitionList = new CountryFilterItem();
		competitionList.setRowStyle(new CompetitionRowFactory());
		competitionList.setFavoritesFirst(true);

		for (CompetitionData comp: AppContext.getInstance().getCacheManager().getPlayingToday())
		{
			boolean toShow = false;
			if (show == 0) toShow = comp.isShowToday();
			else {
				if (show == 1) {
					// Showing pairs country.addCompetition(comp, false) with removing the
					// competition from the config store; hiding below uses the reverse pair, as
					// onClick does.
					comp.country.addCompetition(comp, false);
					AppContext.getInstance().getConfigStore().removeCompetition(comp, false, false);
					toShow = true;
				}
				else {
					comp.country.addCompetition(comp, true);
					AppContext.getInstance().getConfigStore().addCompetition(comp, false, false);
					toShow = false;
				}
				comp.showToday(toShow);
			}
			
			if (toShow) showTodayCount++;
			else hiddenCount++;

			competitionList.replaceItem(comp);
		}
		
		int total = showTodayCount + hiddenCount;
		// The old results stop before the new list goes in at index 0; the title follows because
		// it reads the new counters and list.
		stopResults();
		addResult(0, competitionList, activity);
		updateTitle();
		rebuildResults();
		selectResult(0);
	}
	
	@Override
	public void onReset() {
		// Ends the subscription made in the constructor, so the adapter gets no more API messages.
		AppContext.getInstance().getApiClient().removeListener(tag);
	}
	
	@Override
	public void onClick(View v) {
		// Each row view carries its CompetitionData as its tag.
		CompetitionData comp = (CompetitionData)v.getTag();
		
		switch (v.getId())
		{
		case R.id.compsFilterSelectionArea:
		case R.id.compsFilterSelectionIcon:
			if (comp.isShowToday()) {
				comp.showToday(false);
				AppHelper.logDebug("FILTER_COMPS hide " + comp.name + " " + comp.id);
				// For example 3 shown and 2 hidden become 2 shown and 3 hidden, which then drives
				// the title and buttons.
				showTodayCount--;
				hiddenCount++;
				 
				comp.country.addCompetition(comp, true);
				AppContext.getInstance().getConfigStore().addCompetition(comp, false, false);
			} else {
				AppHelper.logDebug("FILTER_COMPS show " + comp.name + " " + comp.id);
				comp.showToday(true);
				showTodayCount++;
				hiddenCount--;
				
				comp.country.addCompetition(comp, false);
				AppContext.getInstance().getConfigStore().removeCompetition(comp, false, false);
			}
			
			updateSelectionButtons();
			reloadItems(true);
			break;
		case R.id.compsFilterFavoriteIcon:
			boolean isFavoriteNow = comp.isFavorite();
			if (isFavoriteNow) {
				comp.setFavorite(false);
				// Removing a favorite sets the competition's notification mask to 0, while adding
				// one opens the notification screen for it.
				AppContext.getInstance().getStartManager().setCompetitionNotifications(comp.id, 0);
			} else {
				comp.setFavorite(true);
				NotificationsManager.openNotifications(activity, comp.id, 2);	
			}
			break;
		case R.id.compsFilterNotificationIcon:
			NotificationsManager.openNotifications(activity, comp.id, 2);
			break;
		}
	}
}
