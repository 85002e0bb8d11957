/*
 * Drives the app's push handling under Robolectric. push builds a data-message Intent and starts
 * TorravioGcmListenerService with it. notifications reads the shadow NotificationManager, and
 * channel looks up a notification channel by id. The tests check the token attached to StubServer
 * at start-up and after a refresh, the notification built for a background push, the merging of
 * pushes for one match, and the dropping of pushes while AppMenu is set up.
 */
package com.torravio.f24.euro.TorravioLibs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTestBase
{
    /** A push as the server sends it: a data message handed to the app's messaging service. */
    public static void push(String match, String type, String text)
    {
        // Every push has the same sender and title, and only the match, type and text vary between
        // calls.
        Intent message = new Intent().putExtra("from", "sender").putExtra("match", match).putExtra("type", type)
                .putExtra("title", "GER - ITA").putExtra("text", text);
        // The service is built with the message as its intent, created, and given one start
        // command with flags 0 and start id 1.
        Robolectric.buildService(TorravioGcmListenerService.class, message).create().startCommand(0, 1);
    }

    public static ShadowNotificationManager notifications()
    {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static NotificationChannel channel(String id)
    {
        return ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(id);
    }

    @Test
    public void startUpAttachesTheTokenAndARefreshAttachesTheNewOne()
    {
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        // The server is expected to hold the instance token with the prefix FBC-.
        String token = "FBC-" + FirebaseInstanceId.getInstance().getToken();
        assertTrue(waitUntil(() -> token.equals(server().getPushToken())));
        assertTrue(server().getPushLog().contains("attach:" + token));

        // The push service hands out a new token: the app attaches it.
        RuntimeEnvironment.getApplication().getSharedPreferences("FirebaseInstanceIdStandIn", 0).edit().putString("token", "renewed").commit();
        // The stored token was changed to renewed, so starting the ID listener service should make
        // the app attach FBC-renewed.
        Robolectric.buildService(TorravioIDListenerService.class, new Intent()).create().startCommand(0, 1);
        assertTrue(waitUntil(() -> "FBC-renewed".equals(server().getPushToken())));
    }

    @Test
    public void aPushInTheBackgroundShowsANotificationOfItsMatch()
    {
        Context app = RuntimeEnvironment.getApplication();
        // Vibration is switched on here so the channel created for the push is expected to
        // vibrate.
        app.getSharedPreferences("PREFERENCES", 0).edit().putBoolean("settingsSoundNotificationVibrate", true).commit();
        // No activity is set up, so the app is in the background and the push must produce a
        // system notification.
        push("3", "1", "Goal!\nGER 1-0 ITA");

        // The notification is posted with the match id as both its tag and its id, here "3" and 3.
        Notification shown = notifications().getNotification("3", 3);
        assertNotNull(shown);
        assertEquals(R.drawable.status_notif_goal, shown.getSmallIcon().getResId());
        // For the text "Goal!\nGER 1-0 ITA", the second line becomes the title "GER 1-0 ITA" and
        // the text joins both lines as "Goal! - GER 1-0 ITA".
        assertEquals("GER 1-0 ITA", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Goal! - GER 1-0 ITA", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The goal sound and vibration as set; a channel for the type, named for it.
        Uri goal = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.goal01);
        // The channel id is the push's type string, and its sound is the goal01 raw resource
        // addressed through an android.resource URI.
        NotificationChannel channel = channel("1");
        assertEquals("1", shown.getChannelId());
        assertEquals(app.getString(R.string.notifications_events_gol), channel.getName().toString());
        assertEquals(goal, channel.getSound());
        assertTrue(channel.shouldVibrate());

        // A tap opens the app.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping the notification starts AppMenu, read from the intent saved in the shadow
        // PendingIntent.
        assertEquals(AppMenu.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aPushIsMergedWithTheEarlierOneOfItsMatchAndDroppedInTheForeground()
    {
        push("3", "1", "Goal! GER 1-0 ITA");
        push("4", "25", "Yellow card ESP");
        push("3", "20", "Red card ITA");

        // Pushes for match 3 share one tag and id, so three pushes leave two notifications.
        assertEquals(2, notifications().size());
        Notification merged = notifications().getNotification("3", 3);
        // The big text lists the pushes newest first, one per line, the number counts the two
        // merged pushes, and the icon follows the latest one.
        assertEquals("Red card ITA\nGoal! GER 1-0 ITA",
                merged.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(2, merged.number);
        assertEquals(R.drawable.status_notif_red_card, merged.getSmallIcon().getResId());
        assertEquals("Yellow card ESP", notifications().getNotification("4", 4).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // In the foreground the app shows no system notification (the live events feed has the match's news).
        Robolectric.buildActivity(AppMenu.class).setup();
        // With AppMenu set up, this push for match 4 leaves that notification's text unchanged and
        // creates no channel for type 47.
        push("4", "47", "Full time ESP 1-0 POR");
        assertEquals("Yellow card ESP", notifications().getNotification("4", 4).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(channel("47"));
    }
}
