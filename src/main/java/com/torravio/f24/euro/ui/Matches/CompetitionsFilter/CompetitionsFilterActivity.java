/*
 * Shows a two-tab screen for filtering competitions: a today tab and an all tab. A TabPagerBinder
 * lays them out over a TabLayout and ViewPager, and a TabManager holds the tabs. onCreate builds
 * everything through initViews, which also registers three action buttons with ButtonManager and
 * links the two fragments. Leaving through the close button or the back key runs saveAndClose.
 * That method saves the filter, applies both tabs' changes and returns RESULT_OK with a flag
 * saying whether any competition playing today is hidden.
 */
package com.torravio.f24.euro.ui.Matches.CompetitionsFilter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabPagerBinder;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.net.AppContext;

public class CompetitionsFilterActivity extends FragmentActivity implements View.OnClickListener{

	ViewPager pager;
	TabLayout tabLayout;
	TabManager tabContainer;
	TabPagerBinder filterContainer;

	CompetitionsFilterFragment allFilterFragment;
	CompetitionsFilterTodayFragment todayFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	public void initViews() {
		setContentView(R.layout.comps_filter_view);

		RelativeLayout  saveProgress = (RelativeLayout) findViewById(R.id.saveProgress);

		// The save overlay starts hidden; saveAndClose makes it visible again while the changes
		// are applied.
		saveProgress.setVisibility(View.GONE);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pagerMain);

		allFilterFragment= new CompetitionsFilterFragment();
		todayFragment = CompetitionsFilterTodayFragment.newInstance();
		filterContainer = new TabPagerBinder();

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		FragmentManager fragmentManager = getSupportFragmentManager();

		// The binder gets the views and the fragment manager first; attach is called only after
		// the tab manager with both tabs has been set on it.
		filterContainer.bind(tabLayout, pager, inflater, fragmentManager);
		filterContainer.setTitle("com.torravio.f24.euro");
		tabContainer = new TabManager();
		tabContainer.setDefaultLayout(R.layout.explore_tab_layout);

		tabContainer.addTabWithDefaultLayout(todayFragment, R.string.today_up);
		tabContainer.addTabWithDefaultLayout(allFilterFragment, R.string.comps_filter_all);

		// Index 0 is the today tab, because it was added first.
		tabContainer.setCurrentIndex(0);
		filterContainer.setTabManager(tabContainer);
		filterContainer.attach();

		View actionLayout = findViewById(R.id.matchesCompsFilter);
		// All three buttons pass this activity as their listener, so their clicks come back to
		// onClick below.
		ButtonManager.getInstance().registerButton(actionLayout, R.id.compsFilterRemoveAll, 0, 0, 0, this);
		ButtonManager.getInstance().registerButton(actionLayout, R.id.compsFilterAddAll, 0, 0, 0, this);
		ButtonManager.getInstance().registerButton(actionLayout, R.id.compsFilterClose, 0, 0, 0, this);

		// Links the tabs: the today fragment gets the tab manager, and the all fragment reports to
		// the today fragment as its listener.
		todayFragment.setContainer(tabContainer);
		allFilterFragment.setListener(todayFragment);



	}
	public void saveAndClose() {
		final RelativeLayout saveProgress = (RelativeLayout)findViewById(R.id.saveProgress);
		if (saveProgress != null) {

			saveProgress.setVisibility(View.VISIBLE);
		}
		AppContext.getInstance().getConfigStore().saveFilter(true);
		Intent intent = getIntent();

		// The extra goes on the intent that started this activity, and that same intent is handed
		// back as the result data.
		if (todayFragment.filterAdapter.hasHiddenPlayingToday()) {

			intent.putExtra("competitionsFilterIsCustom", true);
		} else {
			intent.putExtra("competitionsFilterIsCustom",false);
		}

		// Both tabs apply their pending changes and drop their click listeners before the result
		// is set and the activity finishes.
		allFilterFragment.applyChanges();
		allFilterFragment.removeClickListener();
		todayFragment.applyChanges();
		todayFragment.removeClickListener();

		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here: saving and finishing run first, then the default back
			// handling runs, and returning true stops further dispatch of the key.
			saveAndClose();
			super.onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		ClickableButton button = ButtonManager.getInstance().getButton(v.getId());
		switch (v.getId()) {

		case R.id.compsFilterClose:
			saveAndClose();
			break;
		case R.id.compsFilterRemoveAll:
			// Remove all and add all are handled the same way: the registered button is disabled,
			// then its own click action runs.
			button.disable();
			button.onClick();
			break;
		case R.id.compsFilterAddAll:
			button.disable();
			button.onClick();
			break;
		default:
			break;
		}

	}
}
