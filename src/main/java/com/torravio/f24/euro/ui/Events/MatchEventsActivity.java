/*
 * A screen listing match events, with three toolbar toggles for goals, cards and period events
 * whose on or off state is read from preferences at start and written back on close. setupViews
 * builds the filter bits from the showPopular extra and the toggles, then creates the adapter
 * once. onClick flips one bit on the adapter's filter, rebuilds and reloads the list, and
 * refreshes the empty-state views. Closing through the back key or the close button resets the
 * adapter, saves the toggles, unregisters the buttons and finishes with RESULT_OK.
 */
package com.torravio.f24.euro.ui.Events;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContentListener;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;

public class MatchEventsActivity extends ListActivity implements View.OnClickListener, TabContentListener {
    MatchEventsAdapter adapter = null;
    TextView emptyView;
    TextView suggestionView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showPopular = getIntent().getBooleanExtra("showPopular", false);
        setupViews(showPopular);
    }

    public void setupViews(boolean showPopular) {
        setContentView(R.layout.match_events_view);

        // With showPopular set and all toggles on, flags ends as 0x02 | 0x10 | 0x08 | 0x20 = 0x3A;
        // the adapter adds bit 4 itself.
        int flags = 0;

        // 0x02 popular only, 0x08 goals, 0x10 cards, 0x20 period events
        if (showPopular) {
            flags |= 0x02;
        }

        final View toolbar = findViewById(R.id.toolbar);

        if (toggleFilter(toolbar, "eventsCardsShown", R.id.eventsCardsShown, R.drawable.ico_nav_cards_on, R.drawable.ico_nav_cards_off) ) {
            flags |= 0x10;
        }
        if (toggleFilter(toolbar, "eventsGoalsShown", R.id.eventsGoalsShown, R.drawable.ico_nav_goals_on, R.drawable.ico_nav_goals_off)) {
            flags |= 0x08;
        }
        if (toggleFilter(toolbar, "eventsPeriodShown", R.id.eventsPeriodShown, R.drawable.ico_nav_time_on, R.drawable.ico_nav_time_off)) {
            flags |= 0x20;
        }

        // The close button is registered with no drawables, as a plain click target.
        ButtonManager.getInstance().registerButton(toolbar, R.id.eventsClose, 0, 0, 0, MatchEventsActivity.this);


        Button removeAll = (Button) findViewById(R.id.eventsRemoveAll);
        // The remove-all button is optional in the layout.
        if (removeAll != null) removeAll.setOnClickListener(this);

        this.emptyView = (TextView) findViewById(R.id.eventsEmpty);
        suggestionView = (TextView)findViewById(R.id.eventsSuggestion);

        // The adapter is built only on the first call, so a later setupViews keeps the old adapter
        // and the flags it started with.
        if (adapter == null) {
            adapter = new MatchEventsAdapter(MatchEventsActivity.this, MatchEventsActivity.this, flags);
            setListAdapter(adapter);
        }

        updateEmptyState();
    }

    private void updateEmptyState() {

        // For example, flags 0x06 gives 0x06 & 0x38 = 0, so the suggestion is shown.
        if (adapter.events.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            // suggest enabling a filter when goals, cards and period events are all hidden
            if ((adapter.events.getFlags() & 0x38) == 0)
                suggestionView.setVisibility(View.VISIBLE);
            else
                suggestionView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            suggestionView.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the toggle and reads its saved value, which defaults to 1, so a filter that was
     * never saved starts on; only 0 means off.
     */
    private boolean toggleFilter(View toolbar, String prefName, int resId, int onDrawable, int offDrawable) {
        ClickableButton b = ButtonManager.getInstance().registerButton(toolbar, resId, onDrawable, offDrawable, 0, MatchEventsActivity.this);
        int mfilter = AppHelper.getPrefInt(prefName, 1);
        boolean enabled = true;

        if (mfilter == 0) {
            b.showInactive();
            enabled = false;
        } else {
            b.showActive();
        }

        return enabled;
    }

    private void saveFilterState(String prefName, int resId) {
        // Stores the button's state number, which toggleFilter reads back, treating 0 as off and
        // any other value as on.
        AppHelper.putPrefInt(prefName, ButtonManager.getInstance().getButton(resId).getState());
    }

    /**
     * The states are saved before removeButton runs, because saveFilterState looks each button up
     * through getButton; the launching intent is returned as the result data.
     */
    public void closeWithResult() {

        saveFilterState("eventsGoalsShown", R.id.eventsGoalsShown);
        saveFilterState("eventsCardsShown", R.id.eventsCardsShown);
        saveFilterState("eventsPeriodShown", R.id.eventsPeriodShown);

        ButtonManager.getInstance().removeButton(R.id.eventsClose);

        ButtonManager.getInstance().removeButton(R.id.eventsCardsShown);
        ButtonManager.getInstance().removeButton(R.id.eventsGoalsShown);
        ButtonManager.getInstance().removeButton(R.id.eventsPeriodShown);

        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first drops the adapter's listener, then saves and finishes; returning true
        // stops the key from being handled a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.adapter.onReset();
            closeWithResult();
            super.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Click for Buttons
     */
    @Override
    public void onClick(View view) {
        ClickableButton b;
        b = ButtonManager.getInstance().getButton(view.getId());
        switch (view.getId()) {
            case R.id.eventsGoalsShown:
                // The state is read after reapplyState, and a value above 0 means shown; the list
                // is then rebuilt and reloaded so the changed bit applies to the events already
                // held.
                b.reapplyState();
                if (b.getState() > 0) {
                    adapter.events.addFlag(8);
                } else {
                    adapter.events.removeFlag(8);
                }
                adapter.events.rebuildIds();
                adapter.rebuildResults();
                adapter.reloadItems(true);
                updateEmptyState();
                break;
            case R.id.eventsCardsShown:
                b.reapplyState();
                if (b.getState() > 0) {
                    adapter.events.addFlag(16);
                } else {
                    adapter.events.removeFlag(16);
                }
                adapter.events.rebuildIds();
                adapter.rebuildResults();
                adapter.reloadItems(true);
                updateEmptyState();
                break;
            case R.id.eventsPeriodShown:
                b.reapplyState();
                if (b.getState() > 0) {
                    adapter.events.addFlag(32);
                } else {
                    adapter.events.removeFlag(32);
                }
                adapter.events.rebuildIds();
                adapter.rebuildResults();
                adapter.reloadItems(true);
                updateEmptyState();
                break;
            case R.id.eventsClose:
                this.adapter.onReset();
                closeWithResult();
                break;
            case R.id.eventsRemoveAll:
                // stopResults also empties the shared event buffer, so the removed events do not
                // come back.
                adapter.stopResults();
                updateEmptyState();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPositionChanged(int index) {

    }

    @Override
    public void onShowError(String title) {

    }

    @Override
    public void onShowContent() {
        // Reloads without refreshing the empty-state views; onEvent does both.
        adapter.reloadItems(true);
    }

    @Override
    public void onEvent(Enum d) {
        adapter.reloadItems(true);
        updateEmptyState();
    }

    @Override
    public void onShowLoading() {

    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabUnselected() {

    }

    @Override
    public void onTabReselected() {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }
}
