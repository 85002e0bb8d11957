/*
 * Holds HTTP header names and values in a map, some of which survive restarts in a
 * SharedPreferences file: the constructor reloads the saved pairs, and putPersistent writes new or
 * changed values back. The interceptor and listener are both handed this instance.
 */
package com.torravio.f24.euro.TorravioLibs.net.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PersistentHeaders {

    SharedPreferences prefs;

    /**
     * Field initializers run before this body, so headers already exists here. Every saved value
     * must be a string or the cast throws, and Uri.decode undoes the encoding applied when saving.
     */
    PersistentHeaders(Context context){
        prefs =
                context.getSharedPreferences("HeadersPersistence", 0);

        Map persisted =  prefs.getAll();
        Iterator entries = persisted.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            //Assume that every element in the list is a string
            String value = (String)entry.getValue();
            headers.put(String.valueOf(entry.getKey()), Uri.decode(value));
        }
    }

    private volatile HashMap<String, String> headers = new HashMap<String, String>();

    public void put(String name, String value) {
        headers.put(name, value);
    }

    public void putPersistent(String name, String value) {

        // A value set earlier with put alone also counts as present, so it is not written; commit
        // writes synchronously.
        final boolean headerExist = headers.containsKey(name) && headers.get(name).equals(value);
        if (!headerExist) {
            headers.put(name, value);

            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(name, Uri.encode(value, "UTF-8"));
            editor.commit();
        }
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public HeadersInterceptor interceptor =
            new HeadersInterceptor(this);

    public HeadersListener listener =
            new HeadersListener(this);
}
