/*
 * Replacement for an outside cookie-jar library the app carries under its own package (not served
 * by a registry): own code, only the members the jar calls. Keeps cookies in the
 * SharedPreferences file "CookiePersistence", one entry per cookie (SetCookieCache.keyOf) holding
 * the cookie in Set-Cookie form.
 */
package com.torravio.f24.euro.TorravioLibs.net.cookies.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.torravio.f24.euro.TorravioLibs.net.cookies.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {

    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    /** Every kept cookie; entries that no longer parse are skipped. */
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Cookie cookie = decode(entry.getKey(), String.valueOf(entry.getValue()));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.putString(SetCookieCache.keyOf(cookie), cookie.toString());
        }
        editor.commit();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) {
            editor.remove(SetCookieCache.keyOf(cookie));
        }
        editor.commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }

    /**
     * Parses the Set-Cookie form back against a URL on the cookie's own domain (the part of the
     * key before the path), so domain, path and flags come back as they were.
     */
    private static Cookie decode(String key, String setCookie) {
        int hostStart = key.indexOf("://") + 3;
        int pathStart = key.indexOf('/', hostStart);
        if (hostStart < 3 || pathStart < 0) {
            return null;
        }
        HttpUrl url = HttpUrl.parse("https://" + key.substring(hostStart, pathStart) + "/");
        return (url == null) ? null : Cookie.parse(url, setCookie);
    }
}
