/*
 * Shows one day's matches in a swipeable list. Day 0 gets its own handling, and days at 2 or more
 * or -2 or less take their ordering from a toggle. onCreateView builds the view once: it reads day
 * and ordering from the arguments set by newInstance, creates a DayMatchesAdapter through
 * setupAdapter and registers for button clicks. Row taps and swipes go to handleRowAction, and the
 * ordering toggle switches the adapter's result through onEvent. Tab callbacks set the inherited
 * resumed flag, which gates loading, toggle syncing and selection restoring, and onPositionChanged
 * routes special positions to ad loading, retries and the empty message.
 */
package com.torravio.f24.euro.ui.Matches;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickHandler;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ViewEvent;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.MessageDialog;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV.SwipeListView;
import com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV.SwipeListViewListener;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.Advertising.AdvertisingView;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.ui.competition.CompetitionFragment;
import com.torravio.f24.euro.ui.matchdetails.MatchDetailsViewFragment;

public class DayMatchesFragment extends ListScreenFragment implements ClickHandler {
	public AdvertisingView advertisingView;
	/**
	 * Day offset from the arguments; null until onCreateView runs, and clamped to the range -2..2
	 * on an unset position.
	 */
	public Integer day;
	/**
	 * Compared with the ordering toggle's state to choose between the match and league results;
	 * the argument read in onCreateView goes into a local of the same name, not into this field.
	 */
	public int orderingType = 0;
	public ClickableButton orderingToggle;
	public DayMatchesAdapter matchesAdapter = null;

	public SwipeListView swipeListView;
	/**
	 * Last scroll state passed to onScrollState; by AbsListView's constants, 0 is idle and 1 is a
	 * touch scroll.
	 */
	private int scrollState = 0;

	/**
	 * Day and ordering travel in the argument bundle under "day" and "order", so they survive the
	 * fragment being recreated.
	 */
	public static DayMatchesFragment newInstance(int day, int ordering) {
		DayMatchesFragment result = new DayMatchesFragment();
		Bundle args = new Bundle();
		args.putInt("day", day);
		args.putInt("order", ordering);
		result.setArguments(args);
		return result;
	}

	public void syncToggles(boolean init) {
		// Runs only while resumed: it refreshes orderingToggle from ButtonManager, and it calls
		// init on the events toggle for day 0 and disables it for any other day.
		if (resumed) {
			int eventsId = R.id.tbEvents;
			ClickableButton eventsToggle = ButtonManager.getInstance().getButton(eventsId);
			orderingToggle = ButtonManager.getInstance().getButton(R.id.tbOrderingType);
			if (day == 0) {
				eventsToggle.init();
			} else
				eventsToggle.disable();
		}
	}
	/**
	 * Rebuilds the rows of the day list from its results and scrolls back to the selection.
	 */
	public void reloadMatches() {
		if (matchesAdapter != null) {
			// Results are rebuilt before the items are reloaded, so the rows come from the fresh
			// results.
			matchesAdapter.rebuildResults();
			matchesAdapter.reloadItems(true);
			restoreSelection();
		}
	}
	@Override
	public void restoreSelection() {
		// Skipped unless resumed and orderingToggle is set, since getSelectionIndex reads it; any
		// exception from the base restore is swallowed.
		if (resumed)
			try {
				if (orderingToggle != null)
					super.restoreSelection();
			} catch (Exception e) {

			}
	}
	@Override
	public void onScrollState(int scrollState) {
		// Fast scroll is turned off only on the change into idle, not when idle is reported again.
		if ((scrollState == 0) && (this.scrollState != scrollState) && swipeListView.isFastScrollEnabled()) {
			swipeListView.setFastScrollEnabled(false);
		}

		this.scrollState = scrollState;
	}

	@Override
	public void updateHeader(AbsListView view) {
		// Fast scroll starts disabled in onCreateView, is turned on at a touch scroll and is turned
		// off again in onScrollState when the list goes idle.
		if (scrollState == 1 && !swipeListView.isFastScrollEnabled()) {
			swipeListView.setFastScrollEnabled(true);
		}
	}
	@Override
	public int getSelectionIndex() {

		// Uses the match store when the toggle state differs from orderingType, and the league
		// store otherwise. Both orderingToggle and matchesAdapter must already be set.
		return orderingToggle.getState() != orderingType ? matchesAdapter.matchStore.getFocusPosition() : matchesAdapter.leagueStore.countVisible();
	}
	@Override
	public int getItemCount() {
		// The item count given to the base class is the match store's focus offset, not the
		// adapter's row count.
		return matchesAdapter.matchStore.getFocusOffset();
	}
	@Override
	public void updateToasts() {
		// Toasts show only while the adapter's current result is the match store; with any other
		// result they are hidden.
		if (matchesAdapter.getCurrentResult() == matchesAdapter.matchStore) {
			super.updateToasts();
		} else {
			hideToastViews();
		}
	}
	@Override
	public void showLoadingLayout() {
		if (matchesAdapter != null) {
		}

		super.showLoadingLayout();
	}
	public void trackPageView() {
		// Nothing is logged before day is set; day 0 logs page_live with an empty value, and other
		// days log page_live_day with the day number.
		if (day != null)
			if (day == 0) {
				F24.peekInstance().logEvent("page_live","");
			} else {
				F24.peekInstance().logEvent("page_live_day",day.toString());
			}

	}

	@Override
	public void onTabUnselected() {
		// Clearing resumed stops reloads, toggle syncing and selection restores while the tab is
		// hidden; days at 2 or more or -2 or less also report position 101.
		resumed = false;
		if (day != null)
			if (day >= 2 || day <= -2) {
				super.onPositionChanged(101);
			}

	}
	@Override
	public void onTabReselected() {
		// Days at 2 or more report position 100, and days at -2 or less report 110.
		if (day != null)
			if(day >= 2)
				super.onPositionChanged(100);
			else if (day <= -2) {
				super.onPositionChanged(110);
			}
	}
	@Override
	public void onTabSelected() {
		// resumed is set first so that syncToggles and restoreSelection do their work. The adapter
		// then retries its load, the toggles sync once the view exists, an ad loads when active,
		// and position 10 triggers the empty-message update in onPositionChanged.
		resumed = true;
		if (day != null)
		if(day >= 2)
			super.onPositionChanged(100);
		else if (day <= -2) {
			super.onPositionChanged(110);

		}


		if (matchesAdapter != null) {
			matchesAdapter.onRetry();
		}
		if (rootView != null) {


			syncToggles(false);
		}


		if (advertisingView != null && isActive()) {
			advertisingView.loadAd();
		}
		super.onPositionChanged(10);
		trackPageView();
	}

	@Override
	public void onShowContent() {
		super.onShowContent();
	}
	@Override
	public void onShow() {
		if (advertisingView != null && isActive()) {
			advertisingView.loadAd();
		}
	}
	public void setupAdapter(FragmentActivity a, int ordering) {
		// The adapter is created at most once. Its first load starts at once only when the tab is
		// already resumed or the day is 0; other days wait for onTabSelected to call onRetry.
		if (matchesAdapter == null) {
			matchesAdapter = new DayMatchesAdapter(a, this, day, ordering);
			if (resumed || day == 0) {

				matchesAdapter.onRetry();
				trackPageView();
			}
			syncToggles(true);
			setAdapter(matchesAdapter);
		}
	}

	public void updateEmptyMessage() {
		if (day == 0 && matchesAdapter != null) {
			RelativeLayout messageLayout = (RelativeLayout) rootView.findViewById(R.id.message);
			// Only day 0 is handled, and an adapter count of 1 is treated as an empty list. When
			// the app is ready and the LiveFilter pref is 1, the pref is reset to 0 and the live
			// filter button is clicked, instead of showing a message.
			if (matchesAdapter.getCount() == 1) {
				if (F24.getApp().isReady()) {
					if (AppHelper.getPrefInt("LiveFilter", 0) == 1) {
						AppHelper.putPrefInt("LiveFilter", 0);
						ClickableButton b = ButtonManager.getInstance().getButton(R.id.tbLiveFilter);
						b.showInactive();
						b.onClick();
					} else {
						TextView title = (TextView) messageLayout.findViewById(R.id.messageTitle);
						TextView desc = (TextView) messageLayout.findViewById(R.id.messageDesc);
						desc.setVisibility(View.VISIBLE);
						Button messageButton = (Button) messageLayout.findViewById(R.id.messageAction);
						messageButton.setVisibility(View.GONE);
						title.setText(R.string.competition_filter_empty_check_title);
						desc.setText(R.string.competition_filter_empty_check);
						messageLayout.setVisibility(View.VISIBLE);
					}

				} else {
					// Only this branch guards against a missing message layout. The other two
					// branches assume it exists.
					if (messageLayout != null) {
						TextView title = (TextView) messageLayout.findViewById(R.id.messageTitle);
						TextView desc = (TextView) messageLayout.findViewById(R.id.messageDesc);
						Button messageButton = (Button) messageLayout.findViewById(R.id.messageAction);
						messageButton.setVisibility(View.GONE);
						if (AppHelper.getPrefInt("LiveFilter", 0) == 1) {
							title.setText(R.string.matches_empty_live);
							desc.setVisibility(View.GONE);
						} else {
							title.setText(R.string.competition_filter_empty_check_title);
							desc.setText(R.string.competition_filter_empty_check);
							desc.setVisibility(View.VISIBLE);
						}

						messageLayout.setVisibility(View.VISIBLE);
					}
				}

			} else {
				messageLayout.setVisibility(View.GONE);
			}
			// The ready flag is cleared on every day-0 pass, so the filter-reset branch runs at
			// most once per setReady(true).
			F24.getApp().setReady(false);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across calls, so the list, adapter and listeners are set up once
		// even if the view is requested again.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.glist_swipe_fragment, null, false);

			day = getArguments().getInt("day", 0);
			int orderingType = getArguments().getInt("order", 0);
			// For days at 2 or more or -2 or less, the current toggle state replaces the ordering
			// argument.
			if (day <= -2 || day >= 2) {
				ButtonManager bm = ButtonManager.getInstance();
				orderingType = bm.getButton(R.id.tbOrderingType).getState();
			}
			setupAdapter(getActivity(), orderingType);
			ButtonManager.getInstance().addListener(ViewEvent.NTFY_EVENT_ONCLICK, this);
			swipeListView = (SwipeListView) rootView.findViewById(android.R.id.list);
			swipeListView.setFastScrollEnabled(false);
			swipeListView.setFastScrollAlwaysVisible(false);
			swipeListView.setSwipeListViewListener(new SwipeListViewListener() {

				@Override
				public void onStartOpen(int position, int action, boolean right) {
					Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
					// A swipe to the right becomes action 1 and a swipe to the left action 2.
					if (right)
						handleRowAction(position, 1);
					else
						handleRowAction(position, 2);
				}

				@Override
				public void onClickFrontView(int position) {
					Log.d("swipe", String.format("onClickFrontView %d", position));
					handleRowAction(position, 0);
				}
			});
			swipeListView.setSwipeActionLeft(3);
			swipeListView.setSwipeActionRight(3);

			swipeListView.setSwipeOpenOnLongPress(false);

			advertisingView = (AdvertisingView) rootView.findViewById(R.id.advertising);
			if (advertisingView != null) {
				// The ad view doubles as the header view kept by the base class.
				headerView = advertisingView;
				advertisingView.setAdTag("main");
				if (isActive())
					advertisingView.loadAd();
			}
		}

		return rootView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.messageAction:
			// The message action button asks the adapter for a refresh; every other click goes to
			// the base class.
			matchesAdapter.requestRefresh(true);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	// action: 0 shows details, 1 adds the match to favorites, 2 removes it
	public void handleRowAction(int position, int action) {
		int type = matchesAdapter.getItemViewType(position);

		// View type 2 is a match row and type 0 a competition header; rows of other types ignore
		// the action.
		if (type == 2) {
			final MatchData c = (MatchData) matchesAdapter.getItem(position);

			switch (action) {
			case 0:
				if (c != null) {
					MatchDetailsViewFragment newFragment = new MatchDetailsViewFragment();
					newFragment.setMatch(c);
					// The detail fragment is pushed to the tab manager and onto the back stack,
					// then SENTINEL_EMPTY goes through onPositionChanged to the base class.
					TabManager.peekInstance().pushContent(newFragment);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.frame_container, newFragment).addToBackStack("matchDetail").commit();
					onPositionChanged(SENTINEL_EMPTY);
				}
				break;
			case 1:
				c.setFavorite(true);
				// Stores notification settings for this match id, built by
				// getItemMask(0, c.id, true).
				AppContext.getInstance().getStartManager().setMatchNotifications(c.id, AppContext.getInstance().getStartManager().getItemMask(0, c.id, true));
				break;
			case 2:
				// setFavorite(false, true) returns false when the favorite was not removed; a
				// dialog with the match_favorite_is_team_or_comp message is then shown.
				boolean removed = c.setFavorite(false, true);
				if (!removed) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					MessageDialog.newInstance(R.string.match_favorite_is_team_or_comp).show(ft, "dialog");
				}
				break;
			default:
				break;
			}
		} else if (type == 0) {
			if (action == 0) {
				try {
					ListItem comp = (ListItem) matchesAdapter.getItem(position);

					// The competition is fetched from the cache by the header's id, and its
					// available_standings flag picks start index 1 or 0; any exception here is
					// caught and logged.
					CompetitionData c = AppContext.getInstance().getCacheManager().getCompetition(comp.id);
					if (c == null) {
						AppHelper.logDebug("exception c null" + AppContext.getInstance().getCacheManager());
					}
					CompetitionFragment mContent = CompetitionFragment.newInstanceAtStart(comp.id,
							c.available_standings ? 1 : 0);
					TabManager.peekInstance().pushContent(mContent);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.frame_container, mContent).addToBackStack("").commit();
					onPositionChanged(SENTINEL_EMPTY);
				} catch (Exception e) {
					AppHelper.logDebug("exception " + e.getLocalizedMessage());
				}
			}
		}

	}
	@Override
	public void onItemClick(AdapterView<?> l, final View v, int position, long id) {
		handleRowAction(position, 0);
	}

	@Override
	public void onEvent(ViewEvent event, int id, int param) {
		ClickableButton button = ButtonManager.getInstance().getButton(id);
		switch (button.getId()) {
		case R.id.tbOrderingType:

			// The adapter switches to the result for the toggle state. On day 0, toasts are
			// dismissed when the state equals orderingType and otherwise refreshed while resumed,
			// then the selection is restored.
			matchesAdapter.selectResult(button.getState());
			if (day == 0) {

				if (button.getState() == orderingType) {
					dismissToasts();
				} else if (resumed) {
					updateToasts();
				}
				restoreSelection();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPositionChanged(int positionIndex) {
		// SENTINEL_HIDDEN only reloads the ad, and only when the fragment is active.
		if (positionIndex == SENTINEL_HIDDEN) {

			if (isActive() && advertisingView != null) {
				advertisingView.loadAd();
			}

		} else if (positionIndex == UNSET_POSITION) {
			// UNSET_POSITION goes to the base class for day 0. Other days are clamped, so day 5
			// becomes 2 and day -7 becomes -2, and the adapter retries while resumed.
			if (day == 0)
				super.onPositionChanged(positionIndex);
			else {
				if (day <= -2)
					day = -2;

				if (day >= 2)
					day = 2;
				if (resumed)
					matchesAdapter.onRetry();
			}
		} else if (positionIndex == 10) {
			// Position 10 checks the Android lifecycle's isResumed, not the resumed flag set by
			// the tab callbacks.
			if (isResumed())
				updateEmptyMessage();
		} else
			super.onPositionChanged(positionIndex);

		// The list's swipe state is reset after every position change, whichever branch ran.
		if (swipeListView != null) {
			swipeListView.resetSwipeState();
		}
	}
}
