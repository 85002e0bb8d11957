/*
 * Adapter for the explore teams list. It holds a MainSectionList in team mode as result 0 and,
 * after refresh, a TeamSearchList as result 1. It listens on the API client for team, country and
 * ad notifications, and it queues country and team loads on retry. Country items go into the data
 * store by hand. Ad data becomes a SENTINEL_HIDDEN position for the host. Notification 21 with a
 * key selects the country at that index. Clicks toggle favourites, open a team screen, or expand
 * and select a country.
 */
package com.torravio.f24.euro.ui.competitions;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.CountryList;
import com.torravio.f24.euro.data.CountryTeamFilter;
import com.torravio.f24.euro.data.MainSectionList;
import com.torravio.f24.euro.data.TeamSearchList;
import com.torravio.f24.euro.data.NotificationsManager;
import com.torravio.f24.euro.data.model.CountryData;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.net.RestManager;
import com.torravio.f24.euro.ui.team.TeamViewFragment;

public class TeamsListController
        extends DataListAdapter{

    /**
     * Result ids given to addResult and selectResult: 0 is the team data store and 1 is the search
     * filter.
     */
    static int teamListId = 0;
    static int countryListId = 1;

    public MainSectionList dataStore;
    public TeamSearchList searchFilter;
    MessageListener listener;
    /**
     * Kept for its FragmentManager when a team row opens the team screen.
     */
    ListFragment host;

    public TeamsListController(FragmentActivity ctx, ListScreenFragment h){
        super(ctx, h);
        // One controller per host kind (Teams tab, Matches tab), each under its own key.
        setTag("EXPLORE_TEAMS_" + h.getClass().getSimpleName());
        host = h;
        dataStore = new MainSectionList(CountryList.modeTeam);
        searchFilter = new TeamSearchList();
        // Only the team list is registered here; the search filter becomes result 1 when refresh
        // runs.
        addResult(teamListId, dataStore, ctx);
        // The listener is registered under the tag set above, before any data is requested.
        requestData();
    }


    public void requestData (){

        // subscribe to team, country and ad notifications
        listener = new MessageListener();
        listener.addFilter(ItemRegistry.createMessageForType(21, DATA_TYPES.TEAM_DTYPE));
        listener.addFilter(ItemRegistry.createMessageForType(21, DATA_TYPES.COUNTRY_DTYPE));
        listener.addFilter(ItemRegistry.createMessageForType(27, DATA_TYPES.TEAM_DTYPE));
        listener.addFilter(ItemRegistry.createMessageForType(29, DATA_TYPES.TEAM_DTYPE));
        listener.addFilter(ItemRegistry.createMessageForType(26, DATA_TYPES.AD_TYPE));
        listener.addFilter(21);
        AppContext.getInstance().getApiClient().addListener(tag, listener);
    }


    public void refresh(){
        // The old filter is cleared before a fresh TeamSearchList is registered as result 1, and the
        // team list stays selected.
        searchFilter.removeFlag(64);
        searchFilter = new TeamSearchList();
        addResult(countryListId, searchFilter, activity);
        selectResult(teamListId);
        // The results are rebuilt first so that reloadItems(true) reads the new structure.
        rebuildResults();
        reloadItems(true);
    }

    @Override
    public void onApiError(Notification n, int error_code, String massage)
    {
        String key = n.getKey();
        // A failed search releases the filter, sets the loading state and goes down the base
        // success path, so the list keeps what it has and no error is shown; every other error
        // goes to the base error handler.
        if (key != null && key.equals("search")){
            searchFilter.release();
            setLoading(true);
            super.onApiSuccess(n);
            return;
        }
        super.onApiError(n, error_code, massage);
    }

    @Override
    public void onApiSuccess(Notification n) {
        // Successes that carry a key are dropped; only keyless ones reach the base handler.
        if (n.getKey() == null)
            super.onApiSuccess(n);
    }

    @Override
    public ItemRegistry.ChangeType resolveResult(Object item, ItemRegistry.ChangeType result, Notification n){
        int id= n.getId();
        // Notifications 21, 27 and 16 put the list into the loading state before the change is
        // applied.
        switch (id){
            case 21:
            case 27:
            case 16:
                setLoading(true);
                break;
        }

        switch (n.getType()){

            case COUNTRY_DTYPE:
                CountryData row = (CountryData) item;
                dataStore.addCountry(row);
                // Country items are added to the data store here and reported as NOTMINE; every
                // other type returns the change type it was given.
                result = ItemRegistry.ChangeType.NOTMINE;

                break;
        }
        return result;
    }


    @Override
    public void onDataReady(Notification n) {
        switch (n.getType()){
            case AD_TYPE:
                // Ad data sends the hidden sentinel, which both host fragments treat as a cue to
                // reload their ad.
                dispatcher.sendPosition(ListScreenFragment.SENTINEL_HIDDEN);
                break;
            default:
                if (n.getId() == 21){
                    String key = n.getKey();
                    if (key != null){
                        // The key is a node index in dataStore.countryList; for example, key "3"
                        // collapses and selects the fourth country. A non-numeric key makes
                        // parseInt throw NumberFormatException.
                        Integer index = Integer.parseInt(key);
                        CountryTeamFilter country = (CountryTeamFilter) dataStore.countryList.getNodeAt(index.intValue());
                        if (country != null){
                            country.expanded = false;
                            country.selected = true;
                        }
                    }
                }
                break;
        }
        // The base class handles every notification after the steps above.
        super.onDataReady(n);
    }

    @Override
    public void onRetry(){
        if (!retryPending) {
            // Countries (20) and teams (21) from the server; the teams answer announces its
            // countries and the followed or today's teams under 21.
            RestManager.getInstance().enqueue(20, AppContext.getInstance().getCountryLoader());
            RestManager.getInstance().enqueue(21, AppContext.getInstance().getTeamRepository());
            AppContext.getInstance().getTeamRepository().refreshAsync();
            // Later calls queue nothing while this flag stays set.
            retryPending = true;
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.compsFilterSelectionIcon:
            case R.id.competitionFavoriteArea:
            case R.id.competitionFavorite:
                // The tag is the TeamData that CompetitionRowHolder.bindItem stored. Unfollowing
                // sets the team's notifications to 0, and following opens notification settings
                // with 1.
                TeamData c = (TeamData) view.getTag();
                if (c.isFavorite()){
                    c.setFavorite(false);
                    AppContext.getInstance().getStartManager().setTeamNotifications(c.id, 0);
                }else{
                    c.setFavorite(true);
                    NotificationsManager.openNotifications(activity, c.id, 1);
                }
                // Rebuilding and reloading redraws the favourite icon with the new state.
                rebuildResults();
                reloadItems(true);
                break;
            case R.id.competitionRow:
                // The empty sentinel is sent to the host before the team screen opens.
                dispatcher.sendPosition(ListScreenFragment.SENTINEL_EMPTY);
                TeamData team = (TeamData) view.getTag();

                TeamViewFragment viewFragment = TeamViewFragment.newInstance(team.id);

                // The team screen is pushed to the TabManager and then replaces frame_container
                // with a back-stack entry, so Back returns to this list.
                TabManager.peekInstance().pushContent(viewFragment);

                host.getFragmentManager().beginTransaction().replace(R.id.frame_container, viewFragment)
                        .addToBackStack("")
                        .commit();
                break;
            case R.id.compsFilterNotificationIcon:
                TeamData data = (TeamData) view.getTag();
                NotificationsManager.openNotifications(activity, data.id, 1);
                break;
            case R.id.exploreCountryRow:
                // The Integer position that CountryRowHolder stored is used to look up the node in
                // dataStore.
                Integer inx = (Integer) view.getTag();
                CountryTeamFilter filter = (CountryTeamFilter) dataStore.getNodeAt(inx.intValue());
                CountryData cd = (CountryData) filter.getItemAt(0);
                // On the first tap of an unselected country, the toggle runs and then expanded is
                // forced to false and selected to true; later taps only toggle expanded, so the
                // second tap opens it.
                if (! filter.selected){
                    filter.toggleExpanded();
                    filter.expanded = false;
                    filter.selected = true;
                    rebuildResults();
                    reloadItems(true);
                }else{
                    filter.toggleExpanded();
                    rebuildResults();
                    reloadItems(true);
                }

                break;
        }
    }

}
