/*
 * Checks how ListenerHub routes events to subscribers by their filters. Recorder logs each status
 * call as status:key and each data call as data:value. Three recorders are registered under tags,
 * with filters on id 17 and key 5, on a MATCH_ALL notification with id 0, and on id 17 and key 6.
 * Then one status and one data message are dispatched.
 */
package com.torravio.f24.euro.TorravioLibs.app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.ChangeType;
import com.torravio.f24.euro.data.model.DATA_TYPES;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListenerHubTest
{
    static class Recorder extends Subscriber
    {
        final List<String> got = new ArrayList<>();

        @Override
        public void onEvent(MsgStatus status, Notification notification, int cardinality, String message)
        {
            got.add(status + ":" + notification.getKey());
        }

        @Override
        public void onData(Object data, ChangeType itemState, Notification fromNotification)
        {
            got.add("data:" + data);
        }
    }

    @Test
    public void deliversOnlyToMatchingFilters()
    {
        ListenerHub hub = new ListenerHub();
        Recorder exact = new Recorder(), loose = new Recorder(), other = new Recorder();
        exact.addFilter(17, 5);
        // This filter has id 0, type MATCH_ALL and no key, and the asserts show it receives data
        // but no API status.
        loose.addFilter(new Notification(0, DATA_TYPES.MATCH_ALL, null));
        other.addFilter(17, 6);
        hub.addListener("exact", exact);
        hub.addListener("loose", loose);
        hub.addListener("other", other);

        Notification fixtures = new Notification(17, "5", false);
        hub.dispatch(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, fixtures);
        // This data notification has id 17 and key 5, yet only the loose recorder gets it, so
        // exact filters match statuses and not data.
        hub.dispatchData("payload", ChangeType.ADDED, new Notification(17, DATA_TYPES.MATCH_ALL, "5"));

        // API statuses reach exact filters on the same id and key only; data reaches loose filters.
        assertEquals(1, exact.got.size());
        assertEquals("NTFY_MSG_STATUS_API_SUCCESS:5", exact.got.get(0));
        assertEquals(1, loose.got.size());
        assertEquals("data:payload", loose.got.get(0));
        assertTrue(other.got.isEmpty());

        // Removing by tag stops delivery, so the count stays at one after the same status is sent
        // again.
        hub.removeListener("exact");
        hub.dispatch(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS, fixtures);
        assertEquals(1, exact.got.size());
    }
}
