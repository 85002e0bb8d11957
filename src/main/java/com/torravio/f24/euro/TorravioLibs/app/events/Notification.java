/*
 * Describes either an event that happened or a subscriber's filter for events, compared by id,
 * data type and key. The first constructor makes a loose filter tied to one type, and the second
 * makes an exact filter whose type check is skipped. A filter with a null or empty key matches any
 * key.
 */
package com.torravio.f24.euro.TorravioLibs.app.events;

import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.ui.app.AppConstants;

public final class Notification {

    private int id;
    private DATA_TYPES type;
    private String key;
    private boolean exact, pending;
    /**
     * Carried along for receivers; matching ignores it.
     */
    private Object payload;


    public Notification(int id, DATA_TYPES type, String key)
    {
        this.id = id;
        this.type = type;
        this.key = key;
        this.exact = false;
        this.pending = false;
    }


    public Notification(int id, String key, boolean exact)
    {
        this.id = id;
        this.exact = exact;
        this.key = key;
        this.type = DATA_TYPES.MATCH_ALL;
        this.pending = false;
    }


    public void setPayload(Object obj)
    {
        payload = obj;
    }

    public Object getPayload()
    {
        return payload;
    }


    public int getId()
    {
        return id;
    }


    public String getDescription()
    {
        return AppConstants.ApiConfig.getMethodName(id);
    }


    public DATA_TYPES getType()
    {
        return type;
    }


    public String getKey()
    {
        return key;
    }


    /**
     * Called on a filter with the incoming event, and true only for an exact filter with the same
     * id. Example: a filter with id 5 and key "k" matches an event with id 5 and key "k", but not
     * one whose key is null.
     */
    public boolean matchesExact(Notification forNotification)
    {
        if (exact) {
            if (id == forNotification.id) {
                if ((key == null) || (key.equals(""))) return true;
                else {
                    if ((forNotification.getKey() != null) && (key.equals(forNotification.getKey()))) return true;
                }
            }
        }

        return false;
    }


    public boolean matchesLoose(Notification forNotification)
    {
        if (!exact) {
            // A filter id of 0 matches any id and MATCH_ALL matches any type, so a loose filter
            // with id 0, type T and a null key accepts every event of type T.
            if ((id == forNotification.id) || (id == 0)) {
                if ((type == forNotification.type) || (type == DATA_TYPES.MATCH_ALL)) {
                    if ((key == null) || (key.equals(""))) return true;
                    else {
                        if ((forNotification.getKey() != null) && (key.equals(forNotification.getKey()))) return true;
                    }
                }
            }
        }

        return false;
    }
}
