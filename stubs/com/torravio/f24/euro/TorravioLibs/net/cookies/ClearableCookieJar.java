/*
 * Replacement for an outside cookie-jar library the app carries under its own package (not served
 * by a registry): own code, only the members the app calls. An OkHttp cookie jar that can be
 * emptied.
 */
package com.torravio.f24.euro.TorravioLibs.net.cookies;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /** Drops every cookie, kept or in memory. */
    void clear();
}
