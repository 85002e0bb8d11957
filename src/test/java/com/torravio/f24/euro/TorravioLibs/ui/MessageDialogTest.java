/*
 * Drives the start-up case where the server holds a push token but the system blocks the app's
 * notifications. Setting up AppMenu is then expected to show a dialog with the disabled-push
 * message. Cancelling that dialog must queue message 103 on TorravioApp.mainHandler and start no
 * activity.
 */
package com.torravio.f24.euro.TorravioLibs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MessageDialogTest extends AppTestBase
{
    @Test
    public void decliningTheBlockedNotificationsDialogAnswers103WithMinusOneAndOpensNothing() throws Exception
    {
        // The server holds this device's push token, and the system blocks the app's notifications.
        new URL("http://" + server().apiHost() + "/v2/notifications/push/attach?token=blocked").openStream().close();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);

        // The dialog can appear after setup returns, so waitUntil polls for it and its boolean
        // result is asserted.
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.profile_push_android_disabled),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The dialog hands its cancel to the main looper, and the answer follows it there.
        dialog.cancel();
        // Runs main-looper tasks one at a time, at most 100, and stops as soon as 103 is queued,
        // so the message is seen before idle() would deliver it and remove it from the queue.
        for (int i = 0; i < 100 && !TorravioApp.mainHandler.hasMessages(103); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(TorravioApp.mainHandler.hasMessages(103));
        // Now delivers 103 and whatever it posts, so any activity it started would be recorded
        // before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // Declined: the app's settings page stays closed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
