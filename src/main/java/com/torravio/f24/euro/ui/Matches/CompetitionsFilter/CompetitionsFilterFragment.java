/*
 * Shows the full competitions filter as a list whose adapter is the presenter. The first
 * onCreateView inflates the layout, hides the header text, creates the presenter, loads cached
 * competitions and hands over the Today fragment listener. Every onCreateView subscribes to global
 * click events. Add-all and remove-all clicks reach the presenter only while the resumed flag is
 * set, which onTabSelected sets. Selecting the tab also logs the screen and refreshes the bulk
 * buttons and the items. removeClickListener ends the click subscription.
 */
package com.torravio.f24.euro.ui.Matches.CompetitionsFilter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickHandler;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ViewEvent;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.ui.app.F24;

public class CompetitionsFilterFragment extends ListScreenFragment implements ClickHandler {
    CompetitionsFilterPresenter presenter = null;
    /**
     * Copied to the presenter only when the presenter is created in onCreateView, so setListener
     * must run before that to take effect.
     */
    CompetitionsFilterTodayFragment listener = null;

    public CompetitionsFilterFragment()
    {

    }

    public void setListener(CompetitionsFilterTodayFragment fragmentListener)
    {
        listener = fragmentListener;
    }

    public void removeClickListener()
    {
        ButtonManager.getInstance().removeListener(ViewEvent.NTFY_EVENT_ONCLICK, this);
    }

    /**
     * Called when the filter screen closes. The choices already sit in the config store, which the
     * activity saves; the presenter's subscription ends here.
     */
    public void applyChanges()
    {
        if (presenter != null)
            presenter.onReset();
    }

    @Override
    public void showLoadingLayout() {
        super.showLoadingLayout();
    }

    @Override
    public void onEvent(ViewEvent event, int id, int param) {
        // Clicks arrive from a global button manager, so this check keeps events from reaching the
        // list while the tab is not active.
        if (resumed) {
            // Clicks are looked up by the id passed with the event. The button's own view id then
            // picks the bulk action.
            final ClickableButton button = ButtonManager.getInstance().getButton(id);

            switch (button.getId()) {
                case R.id.compsFilterRemoveAll:
                    presenter.removeAllCompetitions();
                    break;
                case R.id.compsFilterAddAll:
                    presenter.addAllCompetitions();
                    break;
            }
        }
    }

    private void trackScreen() {
        F24.peekInstance().logEvent("page_competitions_filter", "all");
    }

    @Override
    public void onTabSelected() {

        // Marks the tab active so that button events and onShowContent refresh the list and
        // buttons.
        resumed = true;

        trackScreen();

        if( presenter!= null ) {
            presenter.updateBulkButtons();
            presenter.reloadItems(false);
        }
    }

    @Override
    public void onShowContent() {
        if (resumed && presenter != null)
            presenter.updateBulkButtons();

        super.onShowContent();
    }

    @Override
    public void onPositionChanged(int position) {
        super.onPositionChanged(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept across calls, so a repeated onCreateView returns the same view and
        // does not build a second presenter.
        if( rootView == null ) {
            rootView = inflater.inflate(R.layout.comps_filter_list, null, false);

            final TextView headerText = (TextView) rootView.findViewById(R.id.compFilterHeader);
            headerText.setVisibility( View.GONE );

            if( presenter == null ) {
                presenter = new CompetitionsFilterPresenter(getActivity(), this);
                this.setAdapter(presenter);
                // Fills the list from the cache. The presenter's retry flag makes this load run
                // once.
                presenter.onRetry();
                // If the tab is already active, the bulk buttons are refreshed now rather than
                // waiting for onTabSelected.
                if (resumed) // Presenter was created while the tab is already shown
                    presenter.updateBulkButtons();

                presenter.setListener(listener);

            }
            trackScreen();
        }

        // Subscribe button click events
        ButtonManager.getInstance().addListener(ViewEvent.NTFY_EVENT_ONCLICK, this);

        return rootView;
    }


}
