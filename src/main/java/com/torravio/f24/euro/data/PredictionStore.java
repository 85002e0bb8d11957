/*
 * Keeps the matches the user made predictions for, each with its start time. The list is stored in
 * preferences as JSON of the form {"matches":[{"match":id,"start":seconds}]} under
 * "userPredictions". The constructor loads the saved list, which removes entries older than seven
 * days. It then subscribes to range data on the hub. Range updates for day 0 remove entries more
 * than seven days before the range start. Every change to the list runs under `lock` and is saved
 * right away.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.Range;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.app.events.DataSink;
import com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub;
import com.torravio.f24.euro.TorravioLibs.app.events.MessageTags;
import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.app.events.Subscriber;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.ui.app.F24;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PredictionStore implements DataSink {

    public ArrayList<PredictionEntry> predictions = null;
    /**
     * Guards every read and write of `predictions` in this class. The synchronized blocks are
     * reentrant, so `addPrediction` can call `hasMatch` and `save` while already holding the lock.
     */
    Object lock = new Object();

    public PredictionStore(ListenerHub hub) {
        predictions = new ArrayList<PredictionEntry>();

        // Loads before the listener is registered, so no range event can prune the list while it
        // is being filled.
        load();

        PredictionListener listener = new PredictionListener(this);

        listener.addFilter(ItemRegistry.createMessageForType(0, DATA_TYPES.RANGE_DTYPE));

        // The listener's filter passes only range-type messages.
        hub.addListener("UserPredictions", listener);

    }

    public void load()
    {
        String predictionString = AppHelper.getPrefString("userPredictions");

        try {

            // A missing or malformed preference string throws here and goes to the catch below, so
            // the store starts empty.
            JSONObject itemsObject = new JSONObject(predictionString);

            JSONArray  matches = itemsObject.getJSONArray("matches");

            for (int i = 0; i < matches.length(); i++)
            {
                JSONObject jo = matches.getJSONObject(i);

                int matchId = jo.getInt("match");
                int start = jo.getInt("start");

                PredictionEntry entry = new PredictionEntry();
                entry.startTime = start;
                entry.matchId = matchId;

                predictions.add(entry);

            }
            // Only reached when the whole array parses. If an entry fails partway through, the
            // entries already read stay in the list without being pruned.
            removeStale();

        } catch (Exception e)
        {
            TorravioApp app = F24.peekInstance();

            // The failure is logged as an app event only when an app instance exists.
            if(app!=null)
            app.logEvent("preferences", "predictions");

        }
    }

    public void save()
    {
        synchronized (lock)
        {
            try {

                JSONArray itemsArray = new JSONArray();

                for (PredictionEntry entry : predictions) {

                    JSONObject jentry = new JSONObject();
                    jentry.put("match", entry.matchId);
                    jentry.put("start", entry.startTime);
                    itemsArray.put(jentry);

                }

                JSONObject itemObject = new JSONObject();
                itemObject.put("matches", itemsArray);

                String jsonString = itemObject.toString();

                // Overwrites the whole stored list. Any JSON error is swallowed, so the old saved
                // value stays in place.
                AppHelper.putPrefString("userPredictions", jsonString);

            } catch (Exception ex) {
            }

        }
    }
    public void addPrediction(int matchId, int start)
    {
        synchronized (lock)
        {
            // A match that is already present is ignored, so adding the same prediction twice
            // keeps the first start time.
            if(!hasMatch(matchId)) {
                PredictionEntry entry = new PredictionEntry();
                entry.startTime = start;
                entry.matchId = matchId;
                predictions.add(entry);
                save();

            }

        }
    }
    public boolean hasMatch(int match)
    {
        synchronized (lock)
        {
            if(predictions != null) {
                // Linear scan over every entry. The first matching id ends the scan with true.
                for (PredictionEntry e : predictions) {
                    if (e.matchId == match) return true;
                }

                return false;
            }
            else
            {
                return false;
            }
        }
    }
    public void removeBefore(Range range){

        synchronized (lock)
        {
            Iterator<PredictionEntry> it = predictions.iterator();
            while (it.hasNext()) {
                PredictionEntry e = it.next();
                // Removes entries that started more than 604800 seconds (seven days) before the
                // range start. For example, with a range start of 1,000,000 the cutoff is 395,200,
                // so an entry at 395,199 is removed.
                if (e.startTime < (range.start - (86400*7))) {
                    it.remove();
                }
            }

            // Saves even when nothing was removed, unlike `removeStale`.
            save();
        }
    }
    public void removeStale()
    {
        synchronized (lock)
        {
            // Converts milliseconds to seconds to match the stored start times. The same seven-day
            // window then applies relative to now.
            long now = System.currentTimeMillis() / 1000;
            boolean changes = false;
            Iterator<PredictionEntry> it = predictions.iterator();
            while (it.hasNext()) {
                PredictionEntry e = it.next();
                if (e.startTime < (now - (86400*7))) {
                    it.remove();
                    changes = true;
                }
            }

            // Writes preferences only when at least one entry was removed.
            if(changes) save();
        }
    }

    @Override
    public void onKey(String key) {

    }

    @Override
    public void onKeyValue(String key, String value) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onRemove(String key) {

    }

    @Override
    public void onType(DATA_TYPES type) {

    }

    protected class PredictionListener extends Subscriber {
        DataSink listener;
        public PredictionListener(DataSink listener) {
            this.listener = listener;
        }

        @Override
        public void onEvent(MsgStatus status, Notification notification, int errorCode, String errorMessage) {
            AppHelper.logDebug("MESSAGE_RECEIVED 'UserPredictions' ==> [userPredictions] " + status.toString() + " -> " + System.currentTimeMillis());

            switch(status)
            {
                case NTFY_MSG_STATUS_API_LOADING:
                    listener.onKey(notification.getDescription());
                    break;

                case NTFY_MSG_STATUS_API_ERROR:
                    listener.onKeyValue(notification.getDescription(),errorMessage);
                    break;

                case NTFY_MSG_STATUS_API_SUCCESS:
                    listener.onRemove(notification.getDescription());
                    break;

                case NTFY_MSG_STATUS_DATA_PROCESSING:
                    listener.onReset();
                    break;

                case NTFY_MSG_STATUS_DATA_READY:

                    // The part of the description after the separator must be an exact DATA_TYPES
                    // constant name, otherwise `valueOf` throws IllegalArgumentException.
                    DATA_TYPES type = DATA_TYPES.valueOf(MessageTags.afterSeparator(notification.getDescription()));
                    listener.onType(type);
                    break;

            }

        }

        @Override
        public void onData(Object data, ItemRegistry.ChangeType change, Notification notification) {
            switch (notification.getType())
            {
                case RANGE_DTYPE:
                    // Range data that is added or updated prunes the store only for day 0. This
                    // calls the enclosing store's `removeBefore` directly rather than going
                    // through the `listener` field.
                    if (change == ItemRegistry.ChangeType.UPDATED  ||  change == ItemRegistry.ChangeType.ADDED) {

                        if(((Range)data).day == 0)
                        {
                            removeBefore((Range)data);
                        }
                    }
                    break;

            }
        }

    }
}
