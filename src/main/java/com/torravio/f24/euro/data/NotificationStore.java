/*
 * Holds notification messages by integer id in one process-wide instance, created lazily on the
 * first getInstance call. Every access synchronizes on the store, and put replaces any message
 * already held under the same id.
 */
package com.torravio.f24.euro.data;

import java.util.HashMap;

public class NotificationStore {

    private static NotificationStore instance = null;

    protected volatile HashMap<Integer, NotificationMessage> items = new HashMap<>();

    private NotificationStore() {}

    public static synchronized NotificationStore getInstance() {
        if(instance == null)
            instance = new NotificationStore();

        return instance;
    }

    public synchronized void put(Integer id, NotificationMessage message) {
        items.put(id, message);
    }

    public synchronized NotificationMessage get(Integer id) {
        return items.get(id);
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized void remove(Integer id) {
        items.remove(id);
    }
}
