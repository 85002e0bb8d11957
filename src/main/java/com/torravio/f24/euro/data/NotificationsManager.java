/*
 * Tracks which notification kinds the user wants for teams, competitions and matches, and keeps
 * the push token registered. applyResponse seeds static default bit masks and per-item mask lists
 * from the start answer. The getters combine these, and a match inherits its two teams' and its
 * competition's masks, limited to the bits the match offers. The set*Notifications methods mark an
 * item as loading, add a filter whose key holds id and mask, and send a request. onEvent matches
 * the reply by filter id (15 match, 19 competition, 23 team), commits or rolls back the item, and
 * broadcasts message 29.
 */
package com.torravio.f24.euro.data;

import android.app.Activity;
import android.content.Intent;

import com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub;
import com.torravio.f24.euro.TorravioLibs.app.events.MessageTags;
import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.app.events.Subscriber;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.JsonResponse.F24Device;
import com.torravio.f24.euro.data.model.JsonResponse.StartResponse;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.model.NotificationItemMask;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.net.RestManager;
import com.torravio.f24.euro.ui.Notifications.NotificationActivity;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.helpers.AppHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsManager extends Subscriber {

    /**
     * Default masks per kind. Being static, they are shared by every instance; they are zero until
     * applyResponse reads them from session.configure.notifications.
     */
    public static int teamsMask = 0;
    public static int competitionsMask = 0;
    public static int matchesMask = 0;

    /**
     * Per-item overrides. Each entry pairs an item id with its mask and a loading flag that stays
     * set while a change request is pending. applyResponse may swap in the response's own lists.
     */
    public volatile ArrayList<NotificationItemMask> teamItems;
    public volatile ArrayList<NotificationItemMask> competitionItems;
    public volatile ArrayList<NotificationItemMask> matchItems;

    /**
     * Guards the token and the push enable and disable steps. Java monitors are reentrant, so
     * refreshToken can hold the lock while checkPushToken takes it again.
     */
    Object lock = new Object();
    ListenerHub messenger;

    String token;

    public NotificationsManager(ListenerHub messenger) {
        this.messenger = messenger;
        this.messenger.addListener("Notifications", this);
        // An empty token counts as none held, so the first checkPushToken call looks one up.
        token = "";
        // Empty lists until the start answer replaces them.
        teamItems = new ArrayList<>();
        competitionItems = new ArrayList<>();
        matchItems = new ArrayList<>();
    }

    /**
     * Passes the id and type as extras; the result comes back to the calling activity under
     * request code 1000.
     */
    public static final void openNotifications(Activity activity, int id, int type) {
        Intent i = new Intent(activity, NotificationActivity.class);
        i.putExtra("type", type);
        i.putExtra("id", id);
        activity.startActivityForResult(i, 1000);
    }

    /**
     * Effective match mask: the stored match default, ORed with the home team, guest team and
     * competition item masks, then cut to the match's available bits. Example: default 0b0011,
     * home team 0b0100, others 0, available 0b0101 gives 0b0111 & 0b0101 = 0b0101. The dispatcher
     * must already hold the match.
     */
    public int getMatchMask(int id) {
        MatchData match = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem(id);
        int mask = getDefaultMask(0);

        mask |= getItemMask(1, match.home.team_id, false);
        mask |= getItemMask(1, match.guest.team_id, false);
        mask |= getItemMask(2, match.competition.id, false);
        mask &= match.available_notifications;

        return mask;
    }

    /**
     * Type 0 yields the combined match mask; other types give the plain default, and unknown types
     * give 0.
     */
    public int getMask(int type, int id) {
        if (type == 0) {
            return getMatchMask(id);
        } else {
            return getDefaultMask(type);
        }
    }

    /**
     * For matches, a saved preference is read first, and matchesMask is used only as its fallback;
     * teams and competitions use the server defaults directly.
     */
    public int getDefaultMask(int type) {
        int mask = 0;
        switch (type) {
            case 1:
                mask = teamsMask;
                break;
            case 2:
                mask = competitionsMask;
                break;
            case 0:
                mask = AppHelper.getPrefInt(AppConstants.SettingKeys.settingKeys[4], matchesMask);
                break;
            default:
                break;
        }
        return mask;
    }

    /**
     * Returns a one-entry map under key 0 holding the mask inherited from both teams and the
     * competition; unlike getMatchMask, it adds no default and applies no cut to available bits.
     */
    public HashMap<Integer, Integer> getMatchMaskMap(int id) {
        HashMap<Integer, Integer> map = new HashMap<>();
        MatchData match = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem(id);

        int mask = 0;
        mask |= getItemMask(1, match.home.team_id, false);
        mask |= getItemMask(1, match.guest.team_id, false);
        map.put(0, mask | getItemMask(2, match.competition.id, false));

        return map;
    }

    /**
     * Looks up the stored mask for a team (1), competition (2) or match (0). With useDefaultMask
     * the result starts from getMask, otherwise from 0. A list entry with the same id then
     * replaces that value outright rather than adding bits. getMatchMask always passes false, so
     * the type 0 path cannot loop back here.
     */
    public int getItemMask(int type, int id, boolean useDefaultMask) {
        int mask = 0;


        ArrayList<NotificationItemMask> list;
        if (useDefaultMask) {
            mask = getMask(type, id);
        }


        switch (type) {
            case 1:
                list = teamItems;
                break;
            case 2:
                list = competitionItems;
                break;
            case 0:
                list = matchItems;
                break;
            default:
                list = null;
                break;
        }


        if (list != null) {
            for (NotificationItemMask item: list) {
                // The loop never stops early, so if an id appears twice, the last entry wins.
                mask = item.id == id ? item.notifications : mask;
            }
        }

        return mask;
    }

    /**
     * Only the teams, competitions and matches keys are read from configure.notifications. When
     * user is present, each of the three lists is replaced by the response's list or by an empty
     * one; when user is absent, the lists keep their current contents.
     */
    public void applyResponse(StartResponse response) {
        if (response != null && response.session != null && response.session.configure != null) {
            HashMap<String, Integer> notifications = response.session.configure.notifications;

            for (String item: notifications.keySet()) {
                if (item.equals("teams")) {
                    teamsMask = notifications.get("teams");
                }
                if (item.equals("competitions")) {
                    competitionsMask = notifications.get("competitions");
                }
                if (item.equals("matches")) {
                    matchesMask = notifications.get("matches");
                }
            }
        }

        if (response != null && response.user != null) {
            if (response.user.competitions != null) {
                competitionItems = response.user.competitions.list;
            } else {
                competitionItems = new ArrayList<>();
            }

            if (response.user.teams != null) {
                teamItems = response.user.teams.list;
            } else {
                teamItems = new ArrayList<>();
            }

            if (response.user.matches != null) {
                matchItems = response.user.matches.list;
            } else {
                matchItems = new ArrayList<>();
            }
        }
    }


    /**
     * Commits a successful change: value 0 removes the entry, and any other value stores the mask
     * and clears loading. Breaking right after remove stops the iteration over the changed list.
     * Returns false when the id is absent.
     */
    boolean updateMask(ArrayList<NotificationItemMask> array, int id, int value) {
        boolean updated = false;
        if (array != null) {
            for (NotificationItemMask item : array) {
                if (item.id == id) {
                    if (value == 0) {
                        array.remove(item);
                    } else {
                        item.notifications = value;
                        item.loading = false;
                    }

                    updated = true;
                    break;
                }
            }
        }
        return updated;
    }

    /**
     * Rolls back a failed change: clears loading and drops the entry if its mask is still 0, which
     * is true of entries that beginUpdate added. Returning straight after remove ends the
     * iteration over the changed list.
     */
    boolean clearLoading(ArrayList<NotificationItemMask> array, int id) {
        for (NotificationItemMask item : array) {
            if (item.id == id) {
                item.loading = false;

                if (item.notifications == 0) {
                    array.remove(item);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Marks a change as pending and reports whether a request is needed. An existing entry with
     * the same mask returns false. An entry with a different mask gets loading set and returns
     * true, keeping its old mask until the reply arrives. A missing id with a nonzero value gets a
     * new entry; a missing id with value 0 returns false.
     */
    boolean beginUpdate(ArrayList<NotificationItemMask> array, int id, int value) {
        boolean updated = false;
        if (array != null) {
            for (NotificationItemMask item : array) {
                if (item.id == id) {
                    if (item.notifications != value) {

                        item.loading = true;
                        updated = true;
                    }

                    return updated;
                }
            }
        }

        if (value != 0) {
            NotificationItemMask item = new NotificationItemMask();
            item.id = id;
            // The mask stays 0 until success, so clearLoading removes this entry if the request
            // fails.
            item.notifications = 0;
            item.loading = true;

            updated = true;
            array.add(item);
        }

        return updated;
    }

    public void setMatchNotifications(int id, int mask) {
        MatchData match = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem(id);

        Integer homeMask = getItemMask(1, match.home.team_id, false);
        Integer guestMask = getItemMask(1, match.guest.team_id, false);
        Integer competitionMask = getItemMask(2, match.competition.id, false);
        // The requested mask is widened by both team masks and the competition mask, so inherited
        // bits stay on. Example: mask 0b0001 with home team 0b0100 sends 0b0101.
        int newMask = homeMask | mask | guestMask | competitionMask;
        AppHelper.logDebug("SET MASK: "+ (Integer.valueOf(newMask)).toString() + " t1: " +  homeMask.toString() + " t2: " + guestMask.toString() + " comp: " + competitionMask.toString());

        if (beginUpdate(matchItems, match.id, newMask)) {
            // Filter 15 with the key "match id, mask" lets onEvent pick up the reply; listeners
            // get message 29 as loading before the request goes out.
            addFilter(15, match.id + "@@@" + newMask);

            Notification msg = ItemRegistry.createMessageWithInt(29, id , DATA_TYPES.MATCH_DTYPE);
            messenger.dispatch(MsgStatus.NTFY_MSG_STATUS_API_LOADING, msg);
            AppContext.getInstance().getRequestDispatcher().loadMatchNotification(match.id, newMask);
        }
    }


    /**
     * Skipped when the cache holds no such competition. It follows the same flow as
     * setMatchNotifications under filter 19, but sends the mask as given, without widening.
     */
    public void setCompetitionNotifications(int id, int mask) {
        if (AppContext.getInstance().getCacheManager().getCompetition(id) != null) {


            if (beginUpdate(competitionItems, id, mask)) {

                Notification msg = ItemRegistry.createMessageWithInt(29, id , DATA_TYPES.COMPETITION_DTYPE);
                messenger.dispatch(MsgStatus.NTFY_MSG_STATUS_API_LOADING, msg);


                addFilter(19, id + "@@@" + mask);
                AppContext.getInstance().getCacheManager().loadCompetitionNotification(id, mask);
            }
        }
    }

    /**
     * Nothing happens when getTeamRepository has no such team. Replies use filter id 23.
     */
    public void setTeamNotifications(int id, int mask) {
        if (AppContext.getInstance().getTeamRepository().findTeam(id) != null) {

            if (beginUpdate(teamItems, id, mask)) {

                Notification msg = ItemRegistry.createMessageWithInt(29, id , DATA_TYPES.TEAM_DTYPE);
                messenger.dispatch(MsgStatus.NTFY_MSG_STATUS_API_LOADING, msg);


                addFilter(23, id + "@@@" + mask);
                AppContext.getInstance().getTeamRepository().loadTeamNotification(id, mask);
            }
        }
    }

    /**
     * True only when an entry exists with a nonzero mask; an entry that is still loading counts by
     * its old mask.
     */
    public boolean hasCompetitionNotifications(int id) {

        if (competitionItems != null) {
            for (NotificationItemMask item: competitionItems) {
                if (item.id == id) {
                    return item.notifications != 0;
                }
            }
        }

        return false;
    }

    public boolean hasTeamNotifications(int id) {

        if (teamItems != null) {
            for (NotificationItemMask item: teamItems) {
                if (item.id == id) {
                    return item.notifications != 0;
                }
            }
        }

        return false;
    }

    /**
     * Chooses the mask to show for a match. It is 0 when the match offers no notifications. Next
     * comes the competition default cut to available bits if the competition is followed, then the
     * team default if either team is followed. For an explicit match entry it is 0 while loading
     * and all available bits otherwise. When nothing applies it returns -1.
     */
    public int resolveMatchMask(MatchData item) {
        if (item.available_notifications == 0) {
            return 0;
        }

        if (item.competition != null && hasCompetitionNotifications(item.competition.id)) {
            return competitionsMask & item.available_notifications;
        }

        if (hasTeamNotifications(item.home.team_id) || hasTeamNotifications(item.guest.team_id)) {
            return teamsMask & item.available_notifications;
        }

        if (matchItems != null) {
            for (NotificationItemMask notificationItem: matchItems) {
                if (notificationItem.id == item.id) {
                    if (notificationItem.loading) {
                        return 0;
                    } else {
                        return item.available_notifications;
                    }
                }
            }
        }

        return -1;
    }

    @Override
    public void onEvent(MsgStatus status, Notification notification, int statusCode, String statusInfo) {
        AppHelper.logDebug("MESSAGE_RECEIVED 'notificationsManager' ==> ["+ notification.getDescription() +"] " + status.toString() + " -> " + System.currentTimeMillis());

        // the key holds the item id and the requested mask
        String[] key = notification.getKey().split(MessageTags.openMarker);
        String keyIdent = key[0];
        String keyMask = key[1];

        if (keyIdent == null || keyMask == null) {
            return;
        }

        // The id and mask come from the filter key, not from the reply body; Integer.parseInt
        // throws if either part is not a number.
        int id = Integer.parseInt(keyIdent);
        int mask = Integer.parseInt(keyMask);

        if (notification.getId() == 19) {
            if (status == MsgStatus.NTFY_MSG_STATUS_API_ERROR) {
                clearLoading(competitionItems, id);
            } else if (status == MsgStatus.NTFY_MSG_STATUS_API_SUCCESS) {
                updateMask(competitionItems, id, mask);
            } else {
                return;
            }

            removeFilter(notification);

            Notification msg = ItemRegistry.createMessageWithText(29, keyIdent , DATA_TYPES.COMPETITION_DTYPE);
            messenger.dispatch(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, msg);
        }
        if (notification.getId() == 23) {
            if (status == MsgStatus.NTFY_MSG_STATUS_API_ERROR) {
                clearLoading(teamItems, id);
            } else if (status == MsgStatus.NTFY_MSG_STATUS_API_SUCCESS) {
                updateMask(teamItems, id, mask);
            } else {
                return;
            }
            removeFilter(notification);
            Notification msg = ItemRegistry.createMessageWithText(29, keyIdent , DATA_TYPES.TEAM_DTYPE);
            messenger.dispatch(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, msg);
        }
        if (notification.getId() == 15) {
            if (status == MsgStatus.NTFY_MSG_STATUS_API_ERROR) {
                clearLoading(matchItems, id);
            } else if (status == MsgStatus.NTFY_MSG_STATUS_API_SUCCESS) {
                updateMask(matchItems, id, mask);
            } else {
                return;
            }
            removeFilter(notification);
            Notification msg = ItemRegistry.createMessageWithText(29, keyIdent , DATA_TYPES.MATCH_DTYPE);
            messenger.dispatch(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, msg);
        }
    }

    /**
     * Does nothing while a token is held. The text "null", stored by disableNotifications and
     * resetNotifications, counts as none.
     */
    public void checkPushToken() {
        synchronized (lock) {
            AppHelper.logDebug("###################### TOKEN CHECK ");

            boolean update_token = false;

            // A held token is anything other than "" or the text "null".
            if (!token.equals("") && !token.equals("null")) {
                AppHelper.logDebug("###################### TOKEN CHECK update_token -");
            }
            else {
                boolean push_enabled = AppHelper.getPrefBoolean(AppConstants.SettingKeys.settingKeys[3], AppConstants.SettingKeys.settingDefaults[3]);

                if (!push_enabled) {
                    // Push is switched off in settings, so it posts the same handler message that
                    // disableNotifications posts instead of registering.
                    F24.sendMessage(F24.mainHandler, 1, null, 0, 0, 1000L);
                }
                else {
                    F24Device device = AppContext.getInstance().getSession().device;

                    String new_token = FirebaseInstanceId.getInstance().getToken();

                    if (new_token == null)
                        AppHelper.logDebug("###################### TOKEN CHECK new_token null");
                    else if(device != null) {
                        // The prefix is part of both the stored and the sent token, so the device
                        // comparison uses the prefixed form.
                        String mod_token = "FBC-" + new_token;

                        // Re-registers even when the device already holds this exact token, if its
                        // notifications are flagged off.
                        update_token = device.notifications_token == null || !device.notifications_token.equals(mod_token) || !device.notifications_enabled;

                        if (update_token) {
                            AppHelper.logDebug("###################### TOKEN REFRESH " + mod_token + " old:" + device.notifications_token);

                            // The token is held before the request, so later checks return early.
                            setToken(mod_token);
                            RestManager.getInstance().requestPushRegister(mod_token);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves push as off, sets the token to "null" so a later check looks it up again, clears the
     * device's copy, and posts handler message 1 with fourth argument 0.
     */
    public void disableNotifications() {
        synchronized (lock) {
            AppHelper.putPrefBoolean(AppConstants.SettingKeys.settingKeys[3], false);

            setToken("null");

            F24Device device = AppContext.getInstance().getSession().device;

            if (device != null) {
                device.notifications_enabled = false;
                device.notifications_token = null;
            }

            F24.sendMessage(F24.mainHandler, 1, null, 0, 0, 1000L);
        }
    }

    /**
     * Saves push as on and copies whatever token is held, which may still be "" or "null", onto
     * the device. It registers nothing itself; it posts handler message 1 with fourth argument 1.
     */
    public void enableNotifications() {
        synchronized (lock) {
            AppHelper.putPrefBoolean(AppConstants.SettingKeys.settingKeys[3], true);

            F24Device device = AppContext.getInstance().getSession().device;

            if (device != null) {
                device.notifications_enabled = true;
                device.notifications_token = getToken();
            }

            F24.sendMessage(F24.mainHandler, 1, null, 0, 1, 1000L);
        }
    }

    /**
     * Drops the token both here and in the start manager, then posts handler message 1 with fourth
     * argument 2.
     */
    public void resetNotifications() {
        synchronized (lock) {
            setToken("null");

            AppContext.getInstance().getStartManager().setToken("null");

            F24.sendMessage(F24.mainHandler, 1, null, 0, 2, 1000L);
        }
    }

    public void setToken(String token) {
        synchronized (lock) {  this.token = token; }
    }

    public String getToken() {
        synchronized (lock) {
            return this.token;
        }
    }

    /**
     * Called when the push service hands out a new token: drops the held token, so checkPushToken
     * reads the new one and sends it.
     */
    public void refreshToken() {
        synchronized (lock) {
            setToken("");
            checkPushToken();
        }
    }

    /**
     * Registers the current push token at once, skipping the device comparison that checkPushToken
     * makes. When no token is available yet, it returns false and changes nothing.
     */
    public boolean enablePush() {
        synchronized (lock) {
            AppHelper.logDebug("Enabling Push");
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshedToken != null) {
                refreshedToken = "FBC-" + refreshedToken;
                setToken(refreshedToken);
                RestManager.getInstance().requestPushRegister(refreshedToken);
                return true;
            }
            return false;
        }
    }

    /**
     * Sends requestPushUnregister only when the device still has notifications enabled. It does not
     * clear the token.
     */
    public void disablePush() {
        synchronized (lock) {
            AppHelper.logDebug("Disabling Push");
            F24Device device = AppContext.getInstance().getSession().device;
            if (device != null) {
                if (device.notifications_enabled) {
                    RestManager.getInstance().requestPushUnregister();
                }
            }

        }
    }

}
