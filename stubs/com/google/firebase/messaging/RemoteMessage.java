/*
 * Stand-in for Google's Firebase Cloud Messaging message (com.google.firebase.messaging.RemoteMessage).
 * Why: push messages come from Google's service, and the served Firebase builds sit on androidx.
 * A message is built from its sender and its data map; only the members the app calls.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
    }

    /** The sender of the message. */
    public String getFrom() {
        return from;
    }

    /** The message's key/value payload. */
    public Map<String, String> getData() {
        return data;
    }
}
