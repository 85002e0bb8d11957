/*
 * Adapter and presenter for the competitions filter. It keeps a sorted list of country sections as
 * result 0. The list is filled once from the cache by onRetry and then from API notifications,
 * which loadCompetitions registers under the tag "FilterCompsAll" until onReset removes them. Row
 * clicks change the hidden-competition set in the config store, favorites, notifications or a
 * country's expansion. Each change then refreshes the bulk buttons, reloads the list and asks the
 * Today fragment's filter adapter to reload too.
 */
package com.torravio.f24.euro.ui.Matches.CompetitionsFilter;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torravio.f24.euro.TorravioLibs.app.events.MessageTags;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.CountryFilterItem;
import com.torravio.f24.euro.data.CountrySectionList;
import com.torravio.f24.euro.data.NotificationsManager;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.CountryData;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.net.loaders.CompetitionLoader;

import java.util.HashMap;
import java.util.Map;

public class CompetitionsFilterPresenter extends DataListAdapter
{
    /**
     * Cache manager used as the source of already-known competitions in onRetry.
     */
    CompetitionLoader competitionsSource = AppContext.getInstance().getCacheManager();

    public CountrySectionList countryList;
    CompetitionsFilterFragment fragment;
    ListFragment listFragment;

    CompetitionsFilterTodayFragment listener;

    public CompetitionsFilterPresenter(FragmentActivity activity, ListScreenFragment fragment)
    {
        super(activity, fragment);

        setTag("FilterCompsAll");
        this.listFragment = fragment;
        this.fragment = (CompetitionsFilterFragment)fragment;

        countryList = new CountrySectionList();
        // Registers the country list as result 0, the data every position in this adapter is drawn
        // from.
        addResult(0, countryList, activity);

        // Listening starts at construction and lasts until onReset.
        loadCompetitions();
    }

    public void setListener(CompetitionsFilterTodayFragment listener)
    {
        this.listener = listener;
    }

    public void loadCompetitions()
    {
        // Filters on message id 16 for competition and country types, id 27 for competitions, and
        // plain ids 29 and 16. The callbacks below branch on these same ids.
        MessageListener messages = new MessageListener();
        messages.addFilter(ItemRegistry.createMessageForType(16, DATA_TYPES.COMPETITION_DTYPE));
        messages.addFilter(ItemRegistry.createMessageForType(16, DATA_TYPES.COUNTRY_DTYPE));
        messages.addFilter(ItemRegistry.createMessageForType(27, DATA_TYPES.COMPETITION_DTYPE));
        messages.addFilter(29);
        messages.addFilter(16);

        AppContext.getInstance().getApiClient().addListener(tag, messages);
    }

    /**
     * Goes through every position and adds all competitions of each country row. Positions whose
     * item is not a CountryData fail the cast and are skipped by the catch.
     */
    void addAllCompetitions()
    {
        for (int i=0; i<countryList.getCount(); i++)
        {
            try
            {
                CountryData cacheCountry = (CountryData) getItem(i);
                if (cacheCountry!=null)
                    cacheCountry.addAllCompetitionsToFilter();
            }
            catch (Exception ce)
            {
            }

        }

        // Sets the buttons directly, because every competition is now shown: add-all is disabled
        // and remove-all enabled.
        setAddAllState();
        reloadItems(true);

        // The Today fragment keeps its own filter list, which would otherwise show the old
        // selection.
        if( listener!=null && listener.filterAdapter!=null ) {
            listener.filterAdapter.onRetry();
        }

    }

    void removeAllCompetitions()
    {
        for (int i=0; i<countryList.getCount(); i++)
        {
            try
            {
                CountryData cacheCountry = (CountryData) getItem(i);
                if (cacheCountry!=null)
                    cacheCountry.removeAllCompetitionsFromFilter();
            }
            catch (Exception ce)
            {
            }
        }

        setRemoveAllState();
        reloadItems(true);

        if( listener!=null && listener.filterAdapter!=null ) {
            listener.filterAdapter.onRetry();
        }
    }

    /**
     * Everything is removed, so only add-all stays usable.
     */
    void setRemoveAllState()
    {
        ClickableButton addAll = ButtonManager.getInstance().getButton(R.id.compsFilterAddAll);
        ClickableButton removeAll = ButtonManager.getInstance().getButton(R.id.compsFilterRemoveAll);

        removeAll.disable();
        addAll.init();
    }

    void setAddAllState()
    {
        ClickableButton addAll = ButtonManager.getInstance().getButton(R.id.compsFilterAddAll);
        ClickableButton removeAll = ButtonManager.getInstance().getButton(R.id.compsFilterRemoveAll);

        removeAll.init();
        addAll.disable();
    }

    /**
     * Counts removed and total competitions over all country rows to enable the bulk buttons. For
     * 10 competitions with 0 removed, add-all is off and remove-all on. With 10 removed it is the
     * reverse, and with 3 removed both are on. An empty list gives 0 == 0 for both checks, so both
     * are off.
     */
    void updateBulkButtons()
    {
        int populatedRemoved = 0;
        int totalComps = 0;

        for (int i=0; i<countryList.getCount(); i++)
        {
            try
            {
                CountryData country = (CountryData) getItem(i);
                populatedRemoved+=country.getRemovedCompetitionsCount();
                totalComps+=country.getCompetitionsCount();
            }
            catch (Exception ce)
            {
            }
        }

        ClickableButton addAll = ButtonManager.getInstance().getButton(R.id.compsFilterAddAll);
        ClickableButton removeAll = ButtonManager.getInstance().getButton(R.id.compsFilterRemoveAll);

        if (populatedRemoved==totalComps)
            removeAll.disable();
        else
            removeAll.init();

        if (populatedRemoved==0)
            addAll.disable();
        else
            addAll.init();

        return ;
    }

    @Override
    public void onApiError(Notification msg, int errorCode, String errorMessage) {
        // An error for the "search" key is handled as a success after loading is set.
        String s = msg.getKey();
        if (s!=null && s.equals("search"))
        {
            setLoading(true);
            super.onApiSuccess(msg);
        }
        else
            super.onApiError(msg, errorCode, errorMessage);
    }

    @Override
    public void onLoading(Notification msg) {
        synchronized (lock) {
            // Only id 16 passes its loading state on. Other registered ids do not show the loading
            // state.
            if (msg.getId() == 16)
            {
                super.onLoading(msg);
            }
        }
    }

    @Override
    public void onApiSuccess(Notification msg) {
        synchronized (lock) {
            // For id 29 the key holds a competition id before the marker and a count as its tag. A
            // positive count marks the cached competition as favorite, and parse failures are
            // ignored. Other ids reach the base success handling only when their key is null.
            if (msg.getId()==29)
            {
                setLoading(true);

                String key = msg.getKey();
                String value = MessageTags.extractTag(key);
                String realKey = MessageTags.beforeMarker(key);
                try
                {
                    int id = Integer.parseInt(realKey);
                    int votes = Integer.parseInt(value);

                    if( votes> 0 ) {

                        CompetitionData cd = AppContext.getInstance().getCacheManager().getCompetition(id);
                        if (cd!=null && !cd.isFavorite())
                            cd.setFavorite(true);
                    }

                } catch (Exception e){
                }


                super.onDataReady(msg);
            }
            else if (msg.getKey()==null)
                super.onApiSuccess(msg);
        }
    }

    @Override
    public void onDataReady(Notification msg) {

        synchronized (lock) {
            switch (msg.getType()) {
                case COUNTRY_DTYPE:
                    break;
                case COMPETITION_DTYPE:
                    break;
           }

           int msgId = msg.getId();

           // For id 16 the key must be a decimal country id. The matching section is marked
           // selected and collapsed, so a later header click only toggles it.
           if( msgId == 16 ) {

               String key = msg.getKey();
               if( key!=null ) {
                    Integer countryId = Integer.parseInt( key );
                    CountryFilterItem listItem = (CountryFilterItem) countryList.findChildByIdDeep(countryId);
                    if (listItem != null) {
                        listItem.expanded = false;
                        listItem.selected = true;
                    }
               }
            }

            super.onDataReady(msg);
        }
    }

    @Override
    public ItemRegistry.ChangeType resolveResult(Object result, ItemRegistry.ChangeType change, Notification msg) {
        // Messages with id 16 or 27 turn loading on before their result is merged.
        if (msg.getId() == 16 || msg.getId() == 27) {
            setLoading(true);
        }

        // Countries are inserted into the sorted section list here. NOTMINE returns them to the
        // base class as already handled. Other types keep the change they came with.
        switch (msg.getType()) {
            case COUNTRY_DTYPE:
            {
                CountryData item = (CountryData)result;
                countryList.addCountrySorted(item);
                change = ItemRegistry.ChangeType.NOTMINE;

                break;
            }
            default:
                break;
        }

        return change;
    }

    @Override
    public void onReset() {
        AppContext.getInstance().getApiClient().removeListener(tag);
    }

    @Override
    public void onRetry() {
        // retryPending makes this cache load run once per presenter. Each competition's country is
        // inserted before the competition so that it has a section to go into.
        if (!retryPending)
        {
            final HashMap<Integer, Item> items = competitionsSource.loadCompetitions(true);
            if (items!=null)
            {
                for (Map.Entry<Integer, Item> entry : items.entrySet()) {
                    CompetitionData dao = (CompetitionData) entry.getValue();

                    if( dao.country!= null )
                        countryList.addCountrySorted(dao.country);
                    updateItem(dao);
                }
            }
            retryPending = true;
        }
    }

    /**
     * The tag of the clicked view carries the data for each id: a CountryData, a list position or
     * a CompetitionData.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.countryFilterSelectionIcon:
            case R.id.countryFilterSelectionArea:
                CountryData country = (CountryData) view.getTag();
                Toast toast = null;

                // A country with no removed competitions has all of them removed. Otherwise all
                // are added back, so 2 removed out of 5 gives add-all.
                if (country.getRemovedCompetitionsCount() == 0) {
                    country.removeAllCompetitionsFromFilter();
                    toast = Toast.makeText(activity, R.string.competition_filter_toast_country_remove_permanent, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    country.addAllCompetitionsToFilter();
                    toast = Toast.makeText(activity, R.string.competition_filter_toast_country_add_permanent, Toast.LENGTH_SHORT);
                    toast.show();
                }

                // The toast is cancelled after 700 ms, shorter than LENGTH_SHORT.
                final Toast finalToast = toast;
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    public void run() {
                        finalToast.cancel();
                    }
                }, 700);

                updateBulkButtons();
                reloadItems(false);
                if( listener!=null && listener.filterAdapter!=null ) {
                    listener.filterAdapter.onRetry();
                }

                break;

            case R.id.countryHeaderArea:
                // The tag holds the section's position. On the first click, expanded is set before
                // toggling, the item is marked selected and its competitions are published in the
                // background. Later clicks only toggle.
                int position = (Integer) view.getTag();
                CountryFilterItem listItem = (CountryFilterItem) countryList.getNodeAt(position);
                CountryData listCountry = listItem.getCountry();

                if( !listItem.selected ) {
                    listItem.expanded = true;
                    listItem.toggleExpanded();
                    listItem.selected = true;
                    rebuildResults();
                    reloadItems(true);

                    AppContext.getInstance().getCacheManager().publishCountryCompetitionsInBackground(listCountry.id);
                } else {
                    listItem.toggleExpanded();
                    rebuildResults();
                    reloadItems(true);
                }

                final ImageView imageOpen =(ImageView) view.findViewById(R.id.matchesListCompetitionOpen);
                final ImageView imageClose =(ImageView) view.findViewById(R.id.matchesListCompetitionClose);

                // An expanded item (limit -1) shows the close arrow, a collapsed one the open
                // arrow.
                if (listItem.limit==-1)
                {
                    imageClose.setVisibility(View.VISIBLE);
                    imageOpen.setVisibility(View.GONE);
                }
                else
                {
                    imageClose.setVisibility(View.GONE);
                    imageOpen.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.compsFilterSelectionIcon:
            case R.id.compsFilterSelectionArea:
                CompetitionData competition = (CompetitionData)view.getTag();
                // The config store decides the current state. Showing sets showToday, updates the
                // country and takes the competition out of the store, and hiding does the reverse.
                if (AppContext.getInstance().getConfigStore().isCompetitionHidden(competition)) {
                    competition.showToday(true);
                    AppHelper.logDebug("FILTER_COMPS show " + competition.name + " " + competition.id);
                    competition.country.addCompetition(competition, false );
                    AppContext.getInstance().getConfigStore().removeCompetition(competition, false, true);
                } else {
                    AppHelper.logDebug("FILTER_COMPS hide " + competition.name + " " + competition.id);
                    competition.showToday(false);
                    competition.country.addCompetition(competition, true );
                    AppContext.getInstance().getConfigStore().addCompetition(competition, false, true);
                }

                updateBulkButtons();
                reloadItems(true);
                if( listener!=null && listener.filterAdapter!=null ) {
                    listener.filterAdapter.onRetry();
                }

                break;

            case R.id.compsFilterFavoriteIcon:
                CompetitionData compFav = (CompetitionData) view.getTag();

                // Removing a favorite also sets its notifications to 0. Adding one opens the
                // notification settings for that competition.
                if (compFav.isFavorite()) {
                    compFav.setFavorite(false);

                    AppContext.getInstance().getStartManager().setCompetitionNotifications(compFav.id, 0);
                } else {
                    compFav.setFavorite(true);
                    NotificationsManager.openNotifications(activity, compFav.id, 2);
                }
                rebuildResults();
                reloadItems(true);

                break;

            case R.id.compsFilterNotificationIcon:
                CompetitionData compNot = (CompetitionData) view.getTag();

                // Opens the same notification settings as adding a favorite. The list is not
                // reloaded here.
                NotificationsManager.openNotifications(activity, compNot.id, 2);
                break;
        }

    }
}
