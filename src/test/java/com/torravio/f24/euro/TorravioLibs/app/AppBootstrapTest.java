/*
 * Checks that AppBootstrap tracks started activities. The app counts as in the foreground while at
 * least one started activity has not been stopped. Its callback hears initialized when the first
 * activity starts, and reset only when the last one stops.
 */
package com.torravio.f24.euro.TorravioLibs.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torravio.f24.euro.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppBootstrapTest extends AppTestBase
{
    @Test
    public void theAppIsInTheForegroundWhileAnyOfItsActivitiesIsStarted()
    {
        AppBootstrap tracker = AppBootstrap.getInstance();
        List<String> heard = new ArrayList<>();
        tracker.addCallback(new AppBootstrap.Callback()
        {
            @Override
            public void onInitialized() { heard.add("initialized"); }

            @Override
            public void onReset() { heard.add("reset"); }
        });
        // No activity has started yet, so the tracker reports the background.
        assertFalse(tracker.isInForeground());

        // One activity follows another: the app stays in the foreground between them.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create().start();
        assertTrue(tracker.isInForeground());
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
        // The second activity is already started, so stopping the first leaves one running, with
        // no reset and no second initialized.
        first.stop();
        assertTrue(tracker.isInForeground());
        assertEquals(Arrays.asList("initialized"), heard);

        // Stopping the last started activity moves the app to the background and fires reset once.
        second.stop();
        assertFalse(tracker.isInForeground());
        assertEquals(Arrays.asList("initialized", "reset"), heard);
    }
}
