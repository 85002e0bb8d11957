/*
 * Hosts the today filter adapter as a tab page. On the first onCreateView it creates the adapter,
 * hands it the tab container and registers with the shared ButtonManager for clicks, which it
 * routes to selectAll or deselectAll. Whenever the tab is selected, its content is shown or
 * position 1 is reached, it calls onRetry and then updateSelectionButtons so that list, counters
 * and buttons follow the cache. applyChanges ends the adapter's API subscription, and
 * removeClickListener undoes the click registration.
 */
package com.torravio.f24.euro.ui.Matches.CompetitionsFilter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickHandler;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ViewEvent;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.ui.app.F24;

/**
 * Tab page that hosts CompetitionsFilterTodayAdapter and handles its add all and remove all buttons.
 */
public class CompetitionsFilterTodayFragment extends ListScreenFragment implements ClickHandler {
	/**
	 * Must be set before onCreateView, which copies it into the adapter; a later call does not
	 * reach an existing adapter.
	 */
	TabManager container;
	CompetitionsFilterTodayAdapter filterAdapter = null;
	
	public static CompetitionsFilterTodayFragment newInstance() {
		CompetitionsFilterTodayFragment f = new CompetitionsFilterTodayFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	public void setContainer(TabManager _container) {
		container = _container;
	}
	public void removeClickListener() 
	{
		ButtonManager.getInstance().removeListener(ViewEvent.NTFY_EVENT_ONCLICK, this);
	}
	/**
	 * Called when the filter screen closes. The choices already sit in the config store, which the
	 * activity saves; the adapter's subscription ends here.
	 */
	public void applyChanges()
	{
		if (filterAdapter != null)
			filterAdapter.onReset();
	}
	
	@Override
	public void onEvent(ViewEvent e, int id, int code) {
		// Clicks are ignored until resumed is set; ButtonManager sends clicks for other buttons
		// too, and the switch skips them.
		if (resumed) {
			ClickableButton b = ButtonManager.getInstance().getButton(id);
			switch (b.getId())
			{
			case R.id.compsFilterRemoveAll:
				// filterAdapter is non-null here because the click listener is only added after
				// the adapter is created.
				filterAdapter.deselectAll();
				break;
			case R.id.compsFilterAddAll:
				filterAdapter.selectAll();
				break;
			}
		}
	}
	private void trackPageView() {
		F24.peekInstance().logEvent("page_competitions_filter", "today");
	}
	@Override
	public void onTabSelected() {
		resumed = true;
		trackPageView();
		if (filterAdapter != null) {
			// onRetry must run first, because updateSelectionButtons reads the counters that it
			// recomputes.
			filterAdapter.onRetry();
			filterAdapter.updateSelectionButtons();
		}
	}
	
	@Override
	public void onShowContent() {
		resumed = true;
		trackPageView();
		if (filterAdapter != null) {
			filterAdapter.onRetry();
			filterAdapter.updateSelectionButtons();
		}
		
		super.onShowContent();
	}
	
	@Override
	public void onPositionChanged(int _pos) {
		if (_pos == 1 && filterAdapter != null) {
			filterAdapter.onRetry();
			filterAdapter.updateSelectionButtons();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Setup runs only on the first inflation, so the adapter and the click listener are
		// created once per fragment.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.comps_filter_list, null, false);
		resumed = true;
		
		if (filterAdapter == null) {
			filterAdapter  = new CompetitionsFilterTodayAdapter(getActivity(), this);
			setAdapter(filterAdapter);
			// This runs before setContainer and before any applyFilter, so no title is set and
			// both buttons start disabled with counters at zero.
			if (resumed) filterAdapter.updateSelectionButtons();
			filterAdapter.setContainer(this.container);
	
		} 
		
		ButtonManager.getInstance().addListener(ViewEvent.NTFY_EVENT_ONCLICK, this);
	
		}
		return rootView;
	}
}
