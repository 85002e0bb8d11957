/*
 * Keeps the app's competitions in an in-memory registry and turns REST responses into registry
 * updates and listener notifications. Loads are asynchronous: loadCompetitions,
 * loadCompetitionTable and loadCompetitionNotification announce a loading status and hand this
 * object to RestManager, which later calls onSuccess. onSuccess dispatches by request id to a
 * handler and then reports success. Competition responses fill this registry and pass countries on
 * to the country loader, while table responses feed the country, league and team registries and
 * announce standings. Scans and reads of the items map take the shared lock.
 */
package com.torravio.f24.euro.net.loaders;

import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.net.rest.RestRequest;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.JsonResponse.CompetitionTableResponse;
import com.torravio.f24.euro.data.model.JsonResponse.CompetitionsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doCompetitionTableResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doCompetitionsResponse;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.net.RestManager;
import com.torravio.f24.euro.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompetitionLoader extends ItemRegistry
{

    /**
     * Static, so it is shared by every CompetitionLoader and outlives any one instance. It becomes
     * true only once a competitions response carries at least one competition, and nothing here
     * resets it, so later loads without forceReload skip the network.
     */
    private static boolean competitionsLoaded = false;


    public CompetitionLoader(ListenerHub notifier_)
    {
        setDataType(DATA_TYPES.COMPETITION_DTYPE); // This regsitry manages COMPETITION_DTYPE objects
        setNotifier(notifier_); // This regsitry will notify the app through the notificatier

        setParent(this);

    } // CompetitionLoader()


    @Override
    public Object getItem(int id)
    {
        return getCompetition(id);

    } // getItem()


    /*
    **	clearToday
     */
    public void clearToday()
    {
        // Both today flags are cleared on every stored competition under the lock, so
        // getPlayingToday, which takes the same lock, sees either none or all of them cleared.
        synchronized (lock)
        {
            CompetitionData compData = null;
            Iterator it = items.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry pairs = (Map.Entry)it.next();
                compData = (CompetitionData)pairs.getValue();
                compData.showToday(false);
                compData.playToday(false);

            } // while

        } // synchronized

    } // clearToday()



    public void publishCountryCompetitions(int countryId)
    {
        synchronized (lock)
        {
            CompetitionData competition;
            ArrayList<CompetitionData> addList = new ArrayList<CompetitionData>();
            Iterator it = items.keySet().iterator();
            while (it.hasNext())
            {
                int id = (Integer) it.next();
                competition = (CompetitionData) items.get(id);
                // Only competitions of the given country are kept. A country with no stored
                // competitions still produces a notification, with an empty list.
                if(competition.country_id == countryId)
                {
                    addList.add(competition);
                }
            } // while

            // The whole matching list goes out in one ADDED notification tagged with the country
            // id, rather than one message per competition.
            notifyListChangeFull(createMessageWithInt(16, countryId, DATA_TYPES.COMPETITION_DTYPE), ChangeType.ADDED, addList, true);

        } // synchronized

    } // publishCountryCompetitions()


    public void publishCountryCompetitionsInBackground(final int countryId)
    {
        Runnable publishCountryTask = new Runnable()
        {
            @Override
            public void run()
            {
                publishCountryCompetitions(countryId);

            } // run()

        }; // Runnable publishCountryTask
        // Each call starts its own thread that nobody joins, so several calls may run at once. The
        // lock inside publishCountryCompetitions serialises their scans, and the caller gets no
        // result or completion signal.
        new Thread(publishCountryTask).start();

    } // publishCountryCompetitionsInBackground()


    /*
    **	getPlayingToday
     */
    public ArrayList<CompetitionData> getPlayingToday()
    {
        synchronized (lock)
        {
            // A fresh list is built on each call, so the caller can keep it after the lock is
            // released. It holds the stored objects themselves, not copies.
            ArrayList<CompetitionData> list = new ArrayList<CompetitionData>();
            CompetitionData compData = null;
            Iterator it = items.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry pairs = (Map.Entry)it.next();
                compData = (CompetitionData)pairs.getValue();
                if (compData.isPlayingToday())
                {
                    list.add(compData);
                }

            } // while

            return list;

        } // synchronized

    } // getPlayingToday()


    /*
    **	loadCompetitions
     */
    public HashMap<Integer, Item> loadCompetitions(boolean forceReload)
    {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageDefault(16));

        // With data already held and no forced reload, the loading status is followed at once by
        // success and the live items map is returned. Otherwise null is returned and the data
        // arrives later through onSuccess, so callers must handle both outcomes.
        if (competitionsLoaded && !forceReload)
        {
            // If competitions are loaded there is no need to reload them
            synchronized (lock)
            {
                notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, createMessageDefault(16));
                return items;

            } // synchronized

        } // if loaded

        RestManager.getInstance().requestCompetitions(this);
        return null;

    } // loadCompetitions()


    /*
    **	loadCompetitionNotification
     */
    public void loadCompetitionNotification(int competitionId, int mask)
    {
        // The id and the mask are joined with "@@@", so competition 5, mask 2 gives "5@@@2".
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageText(19, competitionId + "@@@" + mask));

        // The mask is sent as its decimal string; for example, 2 becomes "2".
        RestManager.getInstance().requestCompetitionNotification(this, competitionId, Integer.valueOf(mask).toString());

    } // loadCompetitionNotification()


    private void handleCompetitionsResponse(RestRequest request, CompetitionsResponse response)
    {
        AppHelper.logDebug("----------- COMPETITIONS RECEIVED");

        // COUNTRIES
        if (null != response.countries && response.countries.list.size() > 0)
        {
            // Countries that come with the competitions are sent to the country loader as
            // COUNTRY_DTYPE updates rather than stored in this registry.
            AppContext.getInstance().getCountryLoader().updateListWithStatus(createMessageWithType(request, DATA_TYPES.COUNTRY_DTYPE), response.countries.list, true, false);

        } // if COUNTRIES

        // COMPETITIONS
        if (null != response.competitions && response.competitions.list.size() > 0)
        {
            // The registry counts as loaded as soon as a non-empty competition list arrives,
            // before its items are stored.
            competitionsLoaded = true;
            // Put items into registry
            for (Item item : response.competitions.list)
            {
                putItem(item, null, null);
                // Every competition is stored, but only the favourite ones are announced one by
                // one as ADDED.
                if (AppContext.getInstance().getFavoritesManager().isCompetitionFavorite(item.id))
                {
                    // Announce favourite competitions
                    updateItemWithType(createMessage(request), item, ItemRegistry.ChangeType.ADDED);
                }

            } // for

        } // if competitions

        // This status is sent even when both lists are missing or empty, so listeners learn that
        // the request finished. onSuccess then adds the API success status.
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_DATA_READY, createMessage(request));

    } // handleCompetitionsResponse()


    /*
    **	loadCompetitionTable
     */
    public void loadCompetitionTable(int competitionId)
    {
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageInt(18, competitionId));

        RestManager.getInstance().requestCompetitionTable(this, competitionId);

    } // loadCompetitionTable()


    private void handleCompetitionTableResponse(RestRequest request, CompetitionTableResponse response)
    {
        // Each part of the table response is optional and is skipped when null or empty.
        // Countries, leagues and teams go to their own registries, and none of it is stored in
        // this one.
        if (null != response.countries && response.countries.list.size() > 0)
        {
            AppContext.getInstance().getCountryLoader().updateList(createMessageWithType(request, DATA_TYPES.COUNTRY_DTYPE), response.countries.list);
        }

        // LEAGUES
        if (null != response.leagues && response.leagues.list.size() > 0)
        {
            AppContext.getInstance().getLeagueLoader().putAll(response.leagues.list, null);

        }

        // TEAMS
        if (null != response.teams && response.teams.list.size() > 0)
        {
            AppContext.getInstance().getTeamRepository().putAll(response.teams.list, null);
        }

        // STANDINGS
        if (null != response.standings && response.standings.list.size() > 0)
        {
            // Standings are not put into any registry. They are only announced to listeners as an
            // ADDED TABLE_TYPE list.
            notifyListChange(createMessageWithType(request, DATA_TYPES.TABLE_TYPE), ChangeType.ADDED, response.standings.list);
        }
    }


    /*
    **	compareItems
     */
    @Override
    public ChangeType compareItems(Item oldItem, Item newItem, Object param)
    {
        CompetitionData currentItem;

        try
        {
            currentItem = (CompetitionData)newItem;
            // The new item is completed with the caller's parameter first. Any exception there,
            // including a failed cast, makes the item count as NOTMODIFIED.
            currentItem.complete(param);
        }
        catch (Exception e)
        {
            return ChangeType.NOTMODIFIED;
        }

        CompetitionData savedItem = (CompetitionData) oldItem;
        ChangeType changeType;
        if(savedItem == null)
        {
            changeType = ChangeType.ADDED;
        }
        else
        {
            // The stored item takes in the new data, and its result picks the change: -1 gives
            // REMOVED, 0 gives NOTMODIFIED, and any other value, such as 1 or 2, gives UPDATED.
            int result = savedItem.updateWithCompetition(currentItem, (Integer)param);
            switch (result)
            {
                case -1:
                changeType = ChangeType.REMOVED;
                break;

                case 0:
                    changeType = ChangeType.NOTMODIFIED;
                    break;

                default:
                changeType = ChangeType.UPDATED;

            } // switch

        } // else saved

        return changeType;

    } // compareItems()


    public CompetitionData getCompetition(int id)
    {
        // This calls super.getItem because this class's own getItem delegates back here, and
        // calling it would recurse.
        return (CompetitionData)super.getItem(id);

    } // getCompetition()


    @Override
    public void onSuccess(RestRequest request, Object result)
    {
        AppHelper.logDebug("********** API_RESPONSE_COMPETITIONS [SUCCESS] "+request);

        // Request id 16 carries the competition list and 18 a competition table. Other ids are
        // ignored but are still reported as success below.
        switch (request.requestId)
        {
            case 16:
                handleCompetitionsResponse(request, ((doCompetitionsResponse)result).result);
                break;

            case 18:
                handleCompetitionTableResponse(request, ((doCompetitionTableResponse)result).result);
                break;

            default:
                break;
        }

        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, createMessage(request));

    }

} // CompetitionLoader
