/*
 * Feeds MatchLoader, the app's request dispatcher, answers fetched from the test server and edited
 * by the test, calling its onSuccess directly. The first test loads the day's matches through
 * AppMenu start-up and subscribes to request 6 match notifications. It then checks that an update
 * for match 3 is merged into the MatchData object already registered and is dispatched as UPDATED.
 * The second test checks that a details answer (request 10) with no statistics block still fills
 * in predictions.
 */
package com.torravio.f24.euro.net.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.app.events.Subscriber;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.ChangeType;
import com.torravio.f24.euro.TorravioLibs.net.rest.RestRequest;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchDetailsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchesResponse;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.net.AppContext;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MatchLoaderTest extends AppTestBase
{
    /**
     * Reads a path from the test server's API host as UTF-8 JSON; try-with-resources closes the
     * stream even if parsing throws.
     */
    static JsonObject get(String path) throws Exception
    {
        try (InputStreamReader in = new InputStreamReader(new URL("http://" + server().apiHost() + path).openStream(), StandardCharsets.UTF_8))
        {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void anUpdateOfALoadedMatchIsMergedIntoItAndDispatchedAsUpdated() throws Exception
    {
        // Start-up loads today's matches (request 4), among them GER-ITA (id 3).
        Robolectric.buildActivity(AppMenu.class).setup();
        MatchLoader loader = AppContext.getInstance().getRequestDispatcher();
        assertTrue(waitUntil(() -> loader.getItem(3) != null));
        MatchData loaded = (MatchData) loader.getItem(3);
        int homeGoals = loaded.home.Goals();
        // One minute past the held timestamp, so the edited entry carries a later time than the
        // match the loader holds.
        long updated = loaded.updated + 60;

        List<Object> heard = new ArrayList<>();
        Subscriber updates = new Subscriber()
        {
            @Override
            public void onData(Object data, ChangeType itemState, Notification fromNotification)
            {
                // Only match 3 is recorded, and each call appends its change type and then its
                // data, so a single dispatch yields a list of two elements.
                if (((MatchData) data).id == 3)
                    heard.addAll(Arrays.asList(itemState, data));
            }
        };
        // Limits this subscriber to notifications from request 6 about match data.
        updates.addFilter(new Notification(6, DATA_TYPES.MATCH_DTYPE, null));
        AppContext.getInstance().getApiClient().addListener("test", updates);

        JsonObject answer = get("/v2/matches/update/" + (loaded.updated - 1));
        // The server's answer to an update (request 6) a minute later, when GER-ITA's home side has scored.
        JsonArray matches = answer.getAsJsonObject("result").getAsJsonObject("matches").getAsJsonArray("list");
        // Walks from the end so that removing an entry does not shift the entries still to be
        // visited; afterwards only match 3 is left, at index 0.
        for (int i = matches.size() - 1; i >= 0; i--)
            if (matches.get(i).getAsJsonObject().get("id").getAsInt() != 3)
                matches.remove(i);
        JsonObject match = matches.get(0).getAsJsonObject();
        match.addProperty("updated", updated);
        // Raises the first home result by one, for example from 1 to 2, which home.Goals() is then
        // expected to report.
        match.getAsJsonObject("home").getAsJsonArray("results").set(0, new JsonPrimitive(homeGoals + 1));
        // Calling onSuccess with request id 6 sends the edited answer down the update path without
        // waiting for the loader's own refresh.
        loader.onSuccess(new RestRequest(6, null, loader), new Gson().fromJson(answer, doMatchesResponse.class));

        // The match loaded stays the registry's one, now holding the update, and is dispatched as updated.
        assertSame(loaded, loader.getItem(3));
        assertEquals(homeGoals + 1, loaded.home.Goals());
        assertEquals(updated, loaded.updated);
        assertEquals(Arrays.asList(ChangeType.UPDATED, loaded), heard);
    }

    @Test
    public void detailsOfAMatchWithoutStatisticsAreTakenIn() throws Exception
    {
        Robolectric.buildActivity(AppMenu.class).setup();
        MatchLoader loader = AppContext.getInstance().getRequestDispatcher();
        assertTrue(waitUntil(() -> loader.getItem(3) != null));
        // The server's details of GER-ITA (request 10) with no statistics block, as for a match that has none.
        loader.onSuccess(new RestRequest(10, "3", loader),
                new Gson().fromJson(get("/v2/match/3?fields=actions:predictions"), doMatchDetailsResponse.class));
        // Non-null predictions show that the details were applied even though the answer has no
        // statistics.
        assertNotNull(((MatchData) loader.getItem(3)).predictions);
    }
}
