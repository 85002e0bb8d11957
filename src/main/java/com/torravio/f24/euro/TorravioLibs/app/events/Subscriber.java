/*
 * Base class for receivers registered in a ListenerHub. It keeps a list of Notification filters
 * and answers whether an incoming Notification passes any of them, and subclasses override onData
 * and onEvent to act on what passes. The addFilter overloads that take an id create exact filters.
 * Loose filters, which data statuses and onData need, come only from passing a Notification built
 * with the type constructor.
 */
package com.torravio.f24.euro.TorravioLibs.app.events;

import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.ChangeType;
import com.torravio.f24.euro.data.model.DATA_TYPES;

import java.util.ArrayList;

public abstract class Subscriber
{
    public ArrayList<Notification> filters = new ArrayList<Notification>();

    public void onData(Object data, ChangeType itemState, Notification fromNotification) {/*do override*/}
    public void onEvent(MsgStatus status, Notification notification, int cardinality, String message) {/*do override*/}
    /**
     * Forwards cardinality 0 and an empty message, so overriding the four-argument form covers
     * both.
     */
    public void onEvent(MsgStatus status, Notification notification)
    {
        onEvent(status, notification, 0, "");
    }

    public Subscriber() {}

    public void addFilter(Notification filter)
    {
        filters.add(filter);
    }

    /**
     * A null key makes the filter match every key for this id.
     */
    public void addFilter(int catchId) { addFilter(catchId, (String) null); }

    /**
     * key must be non-null. It is stored as its string, e.g. 7 becomes "7".
     */
    public void addFilter(int catchId, Integer key)
    {
        Notification filter = new Notification(catchId, key.toString(),true);
        filters.add(filter);
    }

    public void addFilter(int catchId, String key)
    {
        Notification filter = new Notification(catchId, key, true);
        filters.add(filter);
    }

    /**
     * Removes the first filter whose id (or 0), type (or MATCH_ALL) and non-null key all match,
     * without comparing the exact flag, and returns at once. Example: new Notification(7, "k",
     * true) removes the filter from addFilter(7, "k").
     */
    public void removeFilter(Notification filter)
    {
        for (Notification listened : filters)
        {
            if ((listened.getId() == filter.getId()) || (listened.getId() == 0))
            {
                if ((listened.getType() == filter.getType()) || (listened.getType() == DATA_TYPES.MATCH_ALL))
                {
                    if ((listened.getKey() != null) && (filter.getKey() != null))
                    {
                        if (listened.getKey().equals(filter.getKey()))
                        {
                            filters.remove(listened);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * With no filters the subscriber receives nothing.
     */
    public boolean matchesExact(Notification notification)
    {
        for (Notification filter : filters)
        {
            if (filter.matchesExact(notification)) return true;
        }

        return false;
    }

    public boolean matchesAny(Notification notification)
    {
        for (Notification filter : filters)
        {
            if (filter.matchesLoose(notification)) return true;
        }

        return false;
    }

}
