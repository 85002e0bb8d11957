/*
 * Stand-in for Google's FirebaseMessagingService (com.google.firebase.messaging).
 * Why: push messages are delivered by Google's service, and the served Firebase builds sit on
 * androidx. A Service base class: a start intent is one push. Its string extras become the
 * message data (the extra "from", if any, is the sender) and are handed to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String EXTRA_FROM = "from";

    /** Called for each message received. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when pending messages were dropped before they could be delivered. */
    public void onDeletedMessages() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Map<String, String> data = new HashMap<String, String>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (value instanceof String && !EXTRA_FROM.equals(key)) {
                        data.put(key, (String) value);
                    }
                }
            }
            onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_FROM), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
