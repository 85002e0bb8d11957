/*
 * Keeps a registry of team records keyed by id, fed by REST responses and read by the rest of the
 * app. The inherited lock guards access to the items map. onSuccess sends request id 21 to
 * handleTeamsResponse. That method passes countries to the country loader, stores each team
 * through putItem, announces favourite or playing-today teams, and then reports data ready, after
 * which onSuccess reports API success. publishCupTeams, run on a new thread by refreshAsync, sends
 * the cup teams and their countries to listeners as full lists.
 */
package com.torravio.f24.euro.net.loaders;

import com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub;
import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.net.rest.RestListener;
import com.torravio.f24.euro.TorravioLibs.net.rest.RestRequest;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.JsonResponse.TeamsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doTeamsResponse;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.net.RestManager;

import java.util.ArrayList;
import java.util.Map;

public class TeamRepository extends ItemRegistry implements RestListener {
    @Override
    public Object getItem(int id) {
        return findTeam(id);
    }

    public TeamRepository(ListenerHub notifier) {
        this.setDataType(DATA_TYPES.TEAM_DTYPE);
        this.setNotifier(notifier);
        setParent(this);
    }

    /**
     * Reads the map directly with a boxed key and returns null when no team has that id; the cast
     * assumes the map holds only TeamData.
     */
    public TeamData getTeamById(Integer id) {
        synchronized (lock) {
            return (TeamData) this.items.get(id);
        }
    }

    /**
     * Sets the flag to false on every stored team while holding the lock, so no reader sees a
     * half-cleared set.
     */
    public void clearPlayingToday () {
        synchronized (lock) {
            for (Map.Entry<Integer, Item> t : this.items.entrySet() ) {
                TeamData td = (TeamData)t.getValue();
                td.playingToday(false);
            }
        }
    }

    public TeamData findTeam(int tid) {
        synchronized (lock) {
            return (TeamData) super.getItem(tid);
        }
    }


    @Override
    public ChangeType compareItems(Item oldItem, Item newItem, Object value) {
        synchronized (lock) {
            ChangeType result;
            TeamData newTeamData;

            try {
                newTeamData = (TeamData) newItem;
                newTeamData.complete(value);
            } catch (Exception e) {
                return ChangeType.NOTMODIFIED;
            }

            if (oldItem == null) {
                result = ChangeType.ADDED;
            } else {
                result = ChangeType.UPDATED;
                TeamData oldTeamData = (TeamData) oldItem;

                // updateWithTeam decides the outcome: -1 gives REMOVED, 0 gives NOTMODIFIED, and
                // any other value keeps UPDATED, so a return of 1 or 2 means UPDATED.
                switch (oldTeamData.updateWithTeam(newTeamData)) {
                    case -1:
                        result = ChangeType.REMOVED;
                        break;
                    case 0:
                        result = ChangeType.NOTMODIFIED;
                        break;
                }
            }

            return result;
        }
    }


    public void publishCupTeams() {
        synchronized (lock) {
            ArrayList<Item> list = new ArrayList<Item>();
            ArrayList<Item> list_country = new ArrayList<Item>();

            for (Integer id : this.items.keySet()) {
                TeamData item = (TeamData) this.items.get(id);

                AppHelper.logDebug( "TEAM " + item.name + " cup: " + item.isCup + " type: " + item.type );

                // Only cup teams that have a country are published; list and list_country grow
                // together, so their entries line up by position, and countries go out before
                // teams.
                if (item.isCup) {
                    if (item.country != null) {
                        list.add(item);
                        list_country.add(item.country);
                    }
                }
            }

            // copy result to countries
            this.notifyListChangeFull(createMessageForType(21, DATA_TYPES.COUNTRY_DTYPE), ChangeType.ADDED, list_country, true);
            // copy result to teams
            this.notifyListChangeFull(createMessageForType(21, DATA_TYPES.TEAM_DTYPE), ChangeType.ADDED, list, true);
        }
    }

    /**
     * Each call starts a new thread and returns at once; the lock in publishCupTeams makes
     * overlapping calls run one after another.
     */
    public void refreshAsync() {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                publishCupTeams();
            }
        };

        new Thread(task).start();
    }

    /**
     * Countries are handed on only when their list is non-empty; each team is stored on its own
     * through putItem, which runs compareItems.
     */
    private void handleTeamsResponse(RestRequest request, TeamsResponse response) {
        if (response.countries != null) {
            if (response.countries.list.size() > 0) {
                // copy result to countries
                AppContext.getInstance().getCountryLoader().updateListWithStatus(
                        createMessageWithType(request, DATA_TYPES.COUNTRY_DTYPE),
                        response.countries.list, true, false);
            }
        }

        if (response.teams != null) {
            if (response.teams.list.size() > 0) {
                TeamData td;

                for (Item o : response.teams.list) {
                    // td is null for a team that was not stored, and such a team is not announced.
                    td = (TeamData) this.putItem(o, null, null);
                    // check if its in notifications (UI player will be notified)
                    if (td != null && (AppContext.getInstance().getFavoritesManager().isTeamFavorite(o.id) || td.isPlayingToday())) {
                        this.updateItemWithType(createMessage(request), td, ChangeType.ADDED);
                    }
                }
            }
        }
        // Sent even when the response held no countries and no teams.
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_DATA_READY, createMessage(request));
    }

    /**
     * The loading status carries the mask under id 23 before the request is sent.
     */
    public void loadTeamNotification(final int teamId, final int mask) {

        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_LOADING, createMessageInt(23, mask));

        // The mask travels as its decimal string, so 5 is sent as "5"; this repository is passed
        // as the listener for the reply.
        RestManager.getInstance().requestTeamNotification(this, teamId, Integer.valueOf(mask).toString());

    }


    /**
     * Only request id 21 is parsed, and its response must be a doTeamsResponse; API success is
     * sent for every request id, so for id 21 data ready comes first.
     */
    @Override
    public void onSuccess(RestRequest request, Object response) {
        switch (request.requestId) {
            case 21:
                TeamsResponse teams = ((doTeamsResponse) response).result;
                handleTeamsResponse(request, teams);
                break;
            default:
                break;
        }
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, createMessage(request));
    }


}
