/*
 * Shows a competition's standings as up to three groups of league tables, each a
 * LeagueGroupAdapter added as results 0, 1 and 2. The constructor registers a message listener
 * under a tag unique to this instance, and onReset removes it. Tapping a league header expands it
 * or collapses it again, showing a legend for the selected section and scrolling to it.
 * Notifications with ids 27 and 29 only redraw header buttons through dispatcher, a new id 18
 * result resets the groups before the base handling, and resolveResult keeps only TABLE_TYPE
 * changes.
 */
package com.torravio.f24.euro.ui.competition;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.ChangeType;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.helpers.AppHelper;

/**
 * @brief The table (leagueStandings) data adapter
 */

public class StandingsAdapter extends DataListAdapter{
    /* Standings group first/second/third */
    int SECOND_GROUP_TYPE = 2, THIRD_GROUP_TYPE = 3;
    /**
     * The group types are passed to each LeagueGroupAdapter; only FIRST_GROUP_TYPE is public and
     * static.
     */
    public static int FIRST_GROUP_TYPE = 1;

    /**
     * The three groups are public so code outside the adapter can read their contents directly.
     */
    public LeagueGroupAdapter firstGroup;
    public LeagueGroupAdapter secondGroup;
    public LeagueGroupAdapter thirdGroup;

    /* Selected item */
    LeagueStandingsSection selectedSection = null;

    /* Competition Id */
    int competitionId;

    /* The fragment */
    StandingsFragment standingsFragment;

    /**
     * @param activity The activity
     * @param fragment The fragment
     * @param competitionId The competition id */
    public StandingsAdapter(FragmentActivity activity, ListScreenFragment fragment, int competitionId) {
        super(activity, fragment);

        // The fragment must be a StandingsFragment; onClick uses it to scroll the list.
        standingsFragment = (StandingsFragment) fragment;

        // The instance suffix keeps two adapters of one competition (Tables tab, competition screen)
        // under their own keys, so onReset of one leaves the other listening.
        setTag("COMPETITION_TABLE_" + competitionId + "_" + hashCode());

        this.competitionId = competitionId;

        // Group order here matches the result indexes below: first is 0, second 1, third 2.
        firstGroup=new LeagueGroupAdapter(FIRST_GROUP_TYPE);
        secondGroup=new LeagueGroupAdapter(SECOND_GROUP_TYPE);
        thirdGroup=new LeagueGroupAdapter(THIRD_GROUP_TYPE);

        addResult(0, firstGroup,activity);
        addResult(1, secondGroup,activity);
        addResult(2, thirdGroup,activity);

        // The listener is registered only after the tag and competitionId are set.
        requestTable();
    }

    /**
     * Request standings
     * */
    public void requestTable() {
        MessageListener listener = new MessageListener();

        // Filters either name a message id with a data type or a bare message id; none is tied to
        // this competition's id.
        listener.addFilter(ItemRegistry.createMessageForType(18, DATA_TYPES.MATCH_ALL));

        //Favorites
        listener.addFilter(27);

        //Push
        listener.addFilter(29);

        listener.addFilter(18);

        AppContext.getInstance().getApiClient().addListener(tag, listener);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.tableLeagueName:
                AppHelper.logDebug("");

                //Uncollapse
                int groupPosition = (Integer)view.getTag();
                // The tapped header stores its group position as an Integer view tag, and the node
                // is looked up in whichever group is the current result.
                LeagueGroupAdapter currentGroup = (LeagueGroupAdapter)currentResult;
                LeagueStandingsSection section = (LeagueStandingsSection)currentGroup.getNodeAt(groupPosition);

                // Tapping the selected section again collapses it, hides the legend and clears the
                // selection. Any other tap first refreshes the group, then expands the new section
                // with the legend and an empty footer. For example, tapping A expands A; tapping B
                // refreshes, then expands B; tapping B again collapses it.
                if (selectedSection!=null && selectedSection == section) {
                    //Unselect
                    section.toggleExpanded();
                    currentGroup.hideLegend();
                    selectedSection = null;
                } else {
                    //Unselect no matter what
                    currentGroup.refresh();

                    //Select
                    currentGroup.showLegend();
                    section.toggleExpanded();
                    section.setFooterText("", 0);

                    //Save
                    selectedSection = section;
                }

                //Force full reload of all concerned
                rebuildResults();
                // Results are rebuilt before the reload so the list gets the new expanded rows.
                reloadItems(true);

                //Scroll into view
                final int position = currentGroup.getPosition(section);
                // The position is read after the rebuild, so the scroll lands on the section's new
                // place in the list.
                standingsFragment.getListView().setSelection(position);

                break;
        }
    }

    @Override
    public void onReset() {
        // Removes only this instance's listener, since the tag includes hashCode.
        AppContext.getInstance().getApiClient().removeListener(tag);
    }

    @Override
    public void onApiSuccess(Notification notification) {
        int id = notification.getId();

        if(id == 29) {
            dispatcher.sendPosition(R.id.cTbPush);
        }

        if(id == 27) {
            dispatcher.sendPosition(R.id.cTbFavorite);
        }

        // A new 18 result with more than one league ordered resets all three groups and the legend
        // and shows loading before the base handles the data.
        if (id == 18 && this.firstGroup.leagueOrder.size() > 1) {
            firstGroup.refresh();
            secondGroup.refresh();
            thirdGroup.refresh();
            firstGroup.hideLegend();
            setLoading(true);
        }

        // Every id, including 27 and 29, still reaches the base success handling.
        super.onApiSuccess(notification);
    }

    @Override
    public ChangeType resolveResult(Object newData, ChangeType changeType, Notification notification) {
        // Only TABLE_TYPE keeps the passed changeType; any other data type is reported as NOTMINE
        // and leaves the groups unchanged.
        switch (notification.getType()) {
            case TABLE_TYPE:
                break;
            default:
                changeType = ChangeType.NOTMINE;
                break;
        }
        return changeType;
    }

    @Override
    public void onRetry() {
        if (retryPending){return;}
        // The standings load goes through the cache manager, and retryPending blocks further
        // requests until it is cleared.
        AppContext.getInstance().getCacheManager().loadCompetitionTable(competitionId);
        retryPending = true;
    }
}
