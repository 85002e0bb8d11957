/*
 * Checks that PersistentCookieJar, built from a SetCookieCache and a SharedPrefsCookiePersistor on
 * the Robolectric application, passes only the cookie with a Max-Age on to a later jar, and that
 * clear empties both the live jar and what a later jar reads back.
 */
package com.torravio.f24.euro.TorravioLibs.net.cookies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.TorravioLibs.net.cookies.cache.SetCookieCache;
import com.torravio.f24.euro.TorravioLibs.net.cookies.persistence.SharedPrefsCookiePersistor;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PersistentCookieJarTest extends AppTestBase
{
    /**
     * Each call builds a separate jar over the same application preferences, so two jars here
     * behave like two runs of the app that share stored cookies.
     */
    private static PersistentCookieJar newJar()
    {
        Context context = RuntimeEnvironment.getApplication();
        return new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
    }

    @Test
    public void aKeptCookieOutlivesItsJarUntilTheJarIsCleared()
    {
        HttpUrl url = HttpUrl.get("http://api.example.test/v2/start");
        newJar().saveFromResponse(url, Arrays.asList(
                Cookie.parse(url, "session=abc; Max-Age=3600; Path=/"), Cookie.parse(url, "visit=1; Path=/")));

        // A new jar (a new process) has the kept cookie, not the one that lived for the session.
        PersistentCookieJar next = newJar();
        List<Cookie> sent = next.loadForRequest(url);
        assertEquals(1, sent.size());
        // Joining name and value leaves out the expiry and path that the parsed cookie also
        // carries.
        assertEquals("session=abc", sent.get(0).name() + "=" + sent.get(0).value());

        next.clear();
        assertTrue(next.loadForRequest(url).isEmpty());
        // A fresh jar after clear shows that the stored copy went too, not only the jar's cache.
        assertTrue(newJar().loadForRequest(url).isEmpty());
    }
}
