/*
 * Turns match update notifications into MatchEvent records and sound alerts. onData hands each
 * updated match to addEvents. For the app's configured competition, addEvents splits the match's
 * change mask into events, stores them newest first in the shared events list and marks their
 * types in pendingTypes. onEvent pairs processing and ready notices: a processing notice clears
 * the pending state, and a ready notice plays a sound per pending type, vibrates and announces the
 * event list if dirty. resetEvents expires notifications, completes finished matches and trims old
 * events, with the events list locked on itself and pendingTypes and dirty under eventLock.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.app.events.Listener;
import com.torravio.f24.euro.TorravioLibs.app.events.MessageTags;
import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.app.events.Subscriber;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.model.Range;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MatchEventManager extends Subscriber {
    String eventKey;
    /**
     * Event types that should sound on the next ready notice for ids 6 or 4; every value stored is
     * true.
     */
    HashMap<Integer,Boolean> pendingTypes=new HashMap<Integer,Boolean>();
    /**
     * Set when events are added. DATA_READY sends an event-list update with id 28 only while it is
     * set. Read and written under eventLock.
     */
    Boolean dirty=false;
    Object eventLock=new Object();
    /**
     * The newest event comes first, since addEvents and addFinishEvent both insert at index 0.
     */
    volatile ArrayList<MatchEvent> events;

    Listener listener;

    public MatchEventManager(Listener listener) {
        this.events = new ArrayList<MatchEvent>();
        this.listener=listener;
        eventKey=MessageTags.join("MatchEventManager",DATA_TYPES.MATCH_DTYPE.toString());
    }

    public void register() {
        // Listens for notifications with id 6 on match data; onData also handles id 4.
        addFilter(ItemRegistry.createMessageForType(6, DATA_TYPES.MATCH_DTYPE));

        AppContext.getInstance().getApiClient().addListener("MatchEvents", this);

    }

    public void scheduleRefresh() {
        final int LE_CHECK_EVENTS_D=2000;
        final int LE_CHECK_EVENTS_F=5000;

        F24.sendMessage(F24.mainHandler, LE_CHECK_EVENTS_D, null, 0, 0, LE_CHECK_EVENTS_F);
    }

    void removeEvent(MatchData match,MatchEvent event) {
        // Drops the event from the match's own list only, so the event stays in events; the id-28
        // update tells listeners that the match changed.
        match.updateEvents.remove(event);

        listener.dispatchData(match, ItemRegistry.ChangeType.UPDATED, ItemRegistry.createMessageForType(28, DATA_TYPES.MATCH_DTYPE));


    }

    void finishMatch(MatchData match,MatchEvent event) {
        // Acts only on type 7 events, which addEvents creates for a finished status, and only
        // while the match is still marked just finished.
        if(event.type==7 && match.isJustFinished()) {
            match.completeFinished();
            listener.dispatchData(match, ItemRegistry.ChangeType.UPDATED, ItemRegistry.createMessageForType(28, DATA_TYPES.MATCH_DTYPE));

        }
    }

    boolean isStale(MatchData match,long dueTime) {
        // end_date is in seconds and dueTime in milliseconds, so the current time is taken in both
        // units.
        long ct=System.currentTimeMillis();
        long mt=ct/1000;

        long et=mt-match.end_date;
        long ed=ct-dueTime;

        // An event is stale when at least 25 s have passed since dueTime and the match end is
        // unset, not yet reached, or at least 180 s past. Example: a match that ended 100 s ago
        // with dueTime 30 s ago gives et=100, which is inside the window, so it is not stale; at
        // et=180 it is.
        if(ed>=25000 && ed>=25000 &&
                ((match.end_date<=0) || (et<=0) || (et>=3*60))) {
            return true;
        } else {
            return false;
        }
    }

    public void resetEvents() {
        AppHelper.logDebug("---------------------------------- RESET EVENTS "+AppHelper.getThreadInfo());
        boolean changed=false;
        long ct=System.currentTimeMillis();

        int i=0;
        // The lock is held for the whole pass, so an insertion by addEvents waits until the pass
        // ends.
        synchronized(events) {
            Iterator<MatchEvent> iter = events.iterator();
            while (iter.hasNext()) {
                MatchEvent evt = iter.next();
                int type = evt.type;
                String result = evt.resultText;

                // Events whose match can no longer be found are left untouched and never trimmed,
                // but they still count toward the index i.
                MatchData match = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem(evt.matchId);

                if(match!=null) {

                    if(evt.active) {
                    }

                    // 25 s after dueTime a pending notification is withdrawn from the match, while
                    // the event itself stays in the list.
                    if(evt.notifyPending && ct - evt.dueTime > 25000) {
                        evt.notifyPending =false;
                        removeEvent(match,evt);
                        changed=true;
                    }

                    if(evt.active && evt.type == 7 && match.isJustFinished()) {

                        // A finished match keeps its just-finished state until isStale holds; only
                        // then is it completed and the event deactivated, so it is not handled
                        // again.
                        if(isStale(match,evt.dueTime)) {
                            finishMatch(match, evt);
                            evt.active=false;
                            changed=true;

                        }
                    }

                    // keep the newest 200 events, drop older inactive ones
                    if(i>200) {
                        // The index i counts from the newest event, and only inactive events are
                        // removed; active ones are kept whatever their position.
                        if(!evt.active) iter.remove();
                    }

                }
                i++;

            }
        }

        // One ready notice with id 28 covers all the changes made in this pass.
        if(changed) {
            this.listener.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, ItemRegistry.createMessageForType(28, DATA_TYPES.MATCH_DTYPE));
        }


        // Runs even when nothing changed, posting a message to the main handler on each pass.
        scheduleRefresh();

    }

    public ArrayList getEvents() {
        synchronized(events) {
            // Returns the live list, not a copy, so callers that iterate it while addEvents or
            // resetEvents run must synchronize on it to avoid concurrent modification.
            return events;
        }
    }

    public boolean addEvents(MatchData match) {
        boolean new_event=false;

        Range dr=AppContext.getInstance().getRangeCache().getRange(0);
        // Rejects a null match, a missing range 0, or a start_date outside that range's bounds
        // (inclusive), returning false with no events.
        if(match==null || dr==null || match.start_date < dr.start || match.start_date > dr.end) {
            return false;
        }

        CompetitionData cd=match.competition;
        if(cd==null || AppContext.getInstance().getConfigStore().isFiltered(cd)) {
            return false;
        }

        int cn = AppContext.getInstance().getApplicationInfo().getCompetition();
        // Only matches of the competition set in the application info produce events; any other
        // match returns false.
        if(cn == match.competition.id) {

            int mask = match.changes;

            // turn each changed bit of the mask into an event type and team side
            while (mask > 0) {

                // A mask holding only the minute flag produces no event, and a negative mask never
                // enters the loop.
                if (mask == MatchData.F24TMatchUpdateMinute) {
                    break;
                }

                int type_id = 0;
                int side = 0;

                // Each pass clears one bit in a fixed order: status, ScoreH, RollbackScoreH,
                // ScoreG, RollbackScoreG, RedCardsH, RollbackRedCardsH, RedCardsG,
                // RollbackRedCardsG. H flags give side -1 and G flags give side 1. Example:
                // Status|ScoreG on a finished match yields type 7 with side 0, then type 1 with
                // side 1.
                if ((mask & MatchData.F24TMatchUpdateStatus) == MatchData.F24TMatchUpdateStatus) {

                    if (match.isStatusFinshed()) {

                        type_id = 7;
                    } else if (match.isTimeOut()) {
                        type_id = 6;
                    } else {
                        // A status change that is neither finished nor timeout leaves type 0,
                        // which clears the bit but adds no event.
                        type_id=0;
                    }
                    side=0;
                    mask = (mask & ~MatchData.F24TMatchUpdateStatus);
                } else if ((mask & MatchData.F24TMatchUpdateScoreH) == MatchData.F24TMatchUpdateScoreH) {
                    mask = (mask & ~MatchData.F24TMatchUpdateScoreH);
                    type_id = 1;
                    side = -1;

                } else if ((mask & MatchData.F24TMatchUpdateRollbackScoreH) == MatchData.F24TMatchUpdateRollbackScoreH) {
                    mask = (mask & ~MatchData.F24TMatchUpdateRollbackScoreH);
                    type_id = 2;
                    side = -1;

                } else if ((mask & MatchData.F24TMatchUpdateScoreG) == MatchData.F24TMatchUpdateScoreG) {
                    mask = (mask & ~MatchData.F24TMatchUpdateScoreG);
                    type_id = 1;
                    side = 1;
                } else if ((mask & MatchData.F24TMatchUpdateRollbackScoreG) == MatchData.F24TMatchUpdateRollbackScoreG) {
                    mask = (mask & ~MatchData.F24TMatchUpdateRollbackScoreG);
                    type_id = 2;
                    side = 1;
                } else if ((mask & MatchData.F24TMatchUpdateRedCardsH) == MatchData.F24TMatchUpdateRedCardsH) {
                    mask = (mask & ~MatchData.F24TMatchUpdateRedCardsH);
                    type_id = 4;
                    side = -1;
                } else if ((mask & MatchData.F24TMatchUpdateRollbackRedCardsH) == MatchData.F24TMatchUpdateRollbackRedCardsH) {
                    mask = (mask & ~MatchData.F24TMatchUpdateRollbackRedCardsH);
                    type_id = 5;
                    side = -1;
                } else if ((mask & MatchData.F24TMatchUpdateRedCardsG) == MatchData.F24TMatchUpdateRedCardsG) {
                    mask = mask & ~MatchData.F24TMatchUpdateRedCardsG;
                    type_id = 4;
                    side = 1;
                } else if ((mask & MatchData.F24TMatchUpdateRollbackRedCardsG) == MatchData.F24TMatchUpdateRollbackRedCardsG) {
                    mask = (mask & ~MatchData.F24TMatchUpdateRollbackRedCardsG);
                    type_id = 5;
                    side = 1;
                } else {
                    side = 0;
                    type_id = 0;
                    // Any bit not listed above ends the loop by zeroing the mask, so unknown flags
                    // cannot keep it spinning.
                    mask = 0;
                }

                if(type_id!=0) {

                    MatchEvent event = new MatchEvent(type_id, match, side);
                    // A type 7 event is timed from the match end in milliseconds rather than from
                    // creation, so expiry and isStale measure from the end.
                    if (type_id == 7 && match.end_date != 0)
                        event.dueTime = match.end_date * 1000L;

                    synchronized (events) {
                        // The id is the list size before insertion, and the event goes to the
                        // front.
                        event.id = events.size();
                        events.add(0, event);
                    }

                    // The match also keeps the event, which removeEvent later takes out.
                    match.updateEvents.add(event);

                    synchronized(eventLock) {
                        dirty = true;
                        // With the preference at settingKeys[6] on, only favorite matches queue a
                        // sound; with it off, every event type does. dirty is set either way.
                        boolean isActivated = AppHelper.getPrefBoolean(AppConstants.SettingKeys.settingKeys[6], AppConstants.SettingKeys.settingDefaults[6]);
                        if (isActivated) {
                            if (match.isFavorite()) {
                                pendingTypes.put(type_id, true);

                            }
                        } else {
                            pendingTypes.put(type_id, true);

                        }
                    }
                    // Each event is also sent to the listener on its own, with id 28 and the event
                    // data type.
                    listener.dispatchData(event, ItemRegistry.ChangeType.UPDATED, ItemRegistry.createMessageForType(28, DATA_TYPES.MATCH_EVENT_DTYPE));

                    new_event = true;
                }
            }
        }

        return new_event;
    }

    public void addFinishEvent(MatchData m) {
        // Adds a type 7 event with no notification pending, timed from the match end. Unlike
        // addEvents, it sets neither dirty nor pendingTypes, does not attach the event to the
        // match, and dispatches nothing.
        int type_id=7;

        MatchEvent event = new MatchEvent(type_id, m, 0);

        event.notifyPending =false;
        event.dueTime = m.end_date * 1000L;
        synchronized (events) {
            event.id = events.size();
            events.add(0, event);
        }
    }

    @Override
    public void onData(Object o, ItemRegistry.ChangeType changeType, Notification notification) {
        // Ids 6 and 4 take the same path, and the result of addEvents is not used.
        if(notification.getId()==6) {

            addEvents((MatchData)o);

        } else if(notification.getId()==4) {

            addEvents((MatchData)o);

        }

    }

    @Override
    public void onEvent(MsgStatus msgStatus, Notification notification, int progress, String errorMessage) {

        AppHelper.logDebug("MESSAGE_RECEIVED MatchEventManager' ==> 'eventManager' "+msgStatus.toString()+" -> "+System.currentTimeMillis());


        boolean play_sound = false;
        switch (msgStatus) {

            case NTFY_MSG_STATUS_DATA_PROCESSING:
                // Id 28 is the id this manager dispatches its own updates with, so those notices
                // leave dirty and pendingTypes alone here.
                if(notification.getId()!=28) {
                    synchronized (eventLock) {
                        dirty = false;
                    }

                    if(notification.getId()==6 || notification.getId()==4) {
                        synchronized (eventLock) {
                            // pendingTypes is made with the manager, so a ready notice that comes
                            // before any processing notice finds it too.
                            if (pendingTypes == null) {
                                pendingTypes = new HashMap<Integer, Boolean>();
                            }

                            synchronized (pendingTypes) {
                                pendingTypes.clear();
                            }
                        }
                    }

                }

                break;

            case NTFY_MSG_STATUS_DATA_READY:
                synchronized (eventLock) {
                    if (notification.getId() == 6 || notification.getId() == 4 ) {
                        play_sound = false;
                        // Plays one sound per distinct pending type, and at most one vibration
                        // however many types sounded.
                        for (Map.Entry<Integer, Boolean> entry : pendingTypes.entrySet()) {
                            Integer type = entry.getKey();
                            Boolean val = entry.getValue();

                            if (val) {
                                AppHelper.playSoundInBackground(type);
                                play_sound = true;
                            }

                        }

                        if (play_sound) {
                            AppHelper.vibrateIfEnabled();
                        }
                    }

                    // Cleared after every ready notice, whatever its id, so sounds queued before a
                    // ready notice for some other id are dropped.
                    pendingTypes.clear();
                }

                if (notification.getId()!=28) {
                    synchronized (eventLock) {
                        // The list announcement goes out only if addEvents ran since the last
                        // processing or ready notice, and dirty is reset either way.
                        if (dirty) {
                            listener.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY, ItemRegistry.createMessageForType(28, DATA_TYPES.MATCH_EVENT_DTYPE));
                        }
                        dirty = false;
                    }
                }

                break;

            default:
                break;
        }
    }

}
