/*
 * Sends status events and data changes to Subscribers registered by string id, and each
 * Subscriber's filters decide whether a Notification concerns it. Registration, removal and every
 * dispatch lock the map itself, so none of them overlaps another. Subscriber callbacks run on the
 * dispatching thread while that lock is held. Data statuses use loose matching, and all other
 * statuses use exact matching.
 */
package com.torravio.f24.euro.TorravioLibs.app.events;

import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.ChangeType;
import com.torravio.f24.euro.helpers.AppHelper;

import java.util.concurrent.ConcurrentHashMap;

public class ListenerHub implements Listener
{
    /**
     * Delivery follows the map's iteration order, which is unrelated to the order of adding.
     */
    protected final ConcurrentHashMap<String, Subscriber> listeners = new ConcurrentHashMap<>();

    public void removeListener(String id)
    {
        synchronized (listeners)
        {
            listeners.remove(id);
        }
    }


    public void clear()
    {
        synchronized (listeners)
        {
            listeners.clear();
        }
    }


    /**
     * Registers a subscriber under the given id, replacing any subscriber already registered with it.
     * @param id id of the listening object
     * @param listener listener
     */
    public void addListener(String id, Subscriber listener)
    {
        synchronized (listeners)
        {
            listeners.put(id, listener);
        }
    }


    @Override
    public void dispatchData(Object data, ChangeType action, Notification forNotification)
    {
        synchronized (listeners)
        {
            for (String key : listeners.keySet())
            {
                Subscriber listener = listeners.get(key);

                // A key whose entry is gone by the time of the lookup is logged and skipped.
                if (listener == null)
                {
                    AppHelper.logDebug("+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2+\u00f2++\u00f2+\u00f2+ NULL LISTENER "+ key);
                    continue;
                }

                // Data changes always use loose matching, so only subscribers with non-exact
                // filters get them.
                if (listener.matchesAny(forNotification))
                    listener.onData(data, action, forNotification);
            }
        }
    }


    @Override
    public void dispatch(MsgStatus code, Notification forNotification)
    {
        synchronized (listeners)
        {
            for (String key : listeners.keySet())
            {
                Subscriber listener = listeners.get(key);

                // Example: a subscriber that called addFilter(5) holds an exact filter for id 5.
                // It receives API_SUCCESS for an event with id 5, but never DATA_READY, because
                // matchesLoose rejects exact filters.
                if ((code == MsgStatus.NTFY_MSG_STATUS_DATA_READY) || (code == MsgStatus.NTFY_MSG_STATUS_DATA_PROCESSING))
                {
                    if (listener != null)
                        if (listener.matchesAny(forNotification))
                            listener.onEvent(code, forNotification);
                }
                else
                {
                    if (listener != null)
                        if (listener.matchesExact(forNotification))
                            listener.onEvent(code, forNotification);
                }
            }
        }
    }


    @Override
    public void dispatch(MsgStatus code, Notification forNotification, int cardinality, String message)
    {
        synchronized (listeners)
        {
            for (String key : listeners.keySet())
            {
                Subscriber listener = listeners.get(key);

                // The status split is the same as in the two-argument form, and cardinality and
                // message are passed through unchanged.
                if ((code == MsgStatus.NTFY_MSG_STATUS_DATA_READY) || (code == MsgStatus.NTFY_MSG_STATUS_DATA_PROCESSING))
                {
                    if (listener != null)
                        if (listener.matchesAny(forNotification))
                            listener.onEvent(code, forNotification, cardinality, message);
                }
                else
                {
                    if (listener != null)
                        if (listener.matchesExact(forNotification))
                            listener.onEvent(code, forNotification, cardinality, message);
                }
            }
        }
    }
}
