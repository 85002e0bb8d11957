package com.torravio.f24.euro.ui.Events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.net.PushTest;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.net.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MatchEventsTest extends AppTestBase
{
    static AppMenu start(ActivityController<AppMenu> controller)
    {
        AppMenu menu = controller.setup().get();
        assertTrue(waitUntil(() -> texts(menu.getWindow().getDecorView()).contains("GER")));
        return menu;
    }

    /** Opens the live events screen from the Matches toolbar. */
    static MatchEventsActivity openEvents(AppMenu menu)
    {
        menu.findViewById(R.id.tbEvents).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(MatchEventsActivity.class, started).setup().get();
    }

    /**
     * The app's copy of GER-ITA (3) goes back to before the home side's goal, as if that update were
     * still to come; then it asks for updates as on its refresh loop.
     */
    static void goalArrives()
    {
        MatchData m = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem(3);
        m.updated = 0;
        m.home.results = new ArrayList<>(Arrays.asList(m.home.results.get(0) - 1));
        AppContext.getInstance().getRequestDispatcher().loadUpdates(true);
    }

    @Test
    public void aGoalArrivesInTheFeedWithSoundFilteredAndRemovedForGood()
    {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", 0).edit().putBoolean("settingsSoundVibrate", true).commit();
        List<ShadowMediaPlayer> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        AppMenu menu = start(Robolectric.buildActivity(AppMenu.class));
        MatchEventsActivity events = openEvents(menu);
        assertEquals(0, events.adapter.getCount());
        assertEquals(View.VISIBLE, events.emptyView.getVisibility());

        goalArrives();
        assertTrue(waitUntil(() -> events.adapter.getCount() == 1));
        assertTrue(waitUntil(() -> texts(events.getListView()).containsAll(Arrays.asList("GER", "ITA"))));
        assertEquals(View.GONE, events.emptyView.getVisibility());
        // The goal sound plays in the app, and it vibrates as set.
        assertTrue(waitUntil(() -> !played.isEmpty() && played.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals(R.raw.goal01, played.get(0).getSourceResId());
        assertTrue(shadowOf((android.os.Vibrator) menu.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());

        // Goals off hides it, on shows it again; the toggles are kept on close.
        events.findViewById(R.id.eventsGoalsShown).performClick();
        assertEquals(0, events.adapter.getCount());
        assertEquals(View.VISIBLE, events.emptyView.getVisibility());
        events.findViewById(R.id.eventsCardsShown).performClick();
        events.findViewById(R.id.eventsGoalsShown).performClick();
        assertEquals(1, events.adapter.getCount());
        events.findViewById(R.id.eventsClose).performClick();
        assertTrue(events.isFinishing());
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", 0).getInt("eventsCardsShown", 1));

        // Opened again: the event is still there, cards still off; the back key closes it and
        // unregisters it, so a later event reaches only the open screen.
        MatchEventsActivity again = openEvents(menu);
        assertEquals(1, again.adapter.getCount());
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MatchEventsActivity third = openEvents(menu);
        goalArrives();
        assertTrue(waitUntil(() -> third.adapter.getCount() == 2));
        assertEquals(1, again.adapter.getCount());

        // "Remove all" clears them for good.
        third.findViewById(R.id.eventsRemoveAll).performClick();
        assertEquals(0, third.adapter.getCount());
        third.findViewById(R.id.eventsClose).performClick();
        assertEquals(0, openEvents(menu).adapter.getCount());
    }

    @Test
    public void eventsOfMatchesNoLongerLoadedDoNotStopTheScreen()
    {
        AppMenu menu = start(Robolectric.buildActivity(AppMenu.class));
        MatchEventsActivity events = openEvents(menu);
        goalArrives();
        assertTrue(waitUntil(() -> events.adapter.getCount() == 1));

        // The matches go (as when the day's range is replaced): the open screen redraws, and a new one
        // opens without the event.
        AppContext.getInstance().getRequestDispatcher().clear();
        events.adapter.notifyDataSetChanged();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        events.findViewById(R.id.eventsClose).performClick();
        MatchEventsActivity again = openEvents(menu);
        assertEquals(0, again.adapter.getCount());
        assertEquals(View.VISIBLE, again.emptyView.getVisibility());
    }

    @Test
    public void comingBackRefreshesClearsNotificationsAndAppliesAutoSleep()
    {
        ActivityController<AppMenu> controller = Robolectric.buildActivity(AppMenu.class);
        AppMenu menu = start(controller);

        // Away: a push shows; the counts are kept.
        controller.pause().stop();
        PushTest.push("3", "1", "Goal! GER 1-0 ITA");
        assertEquals(1, PushTest.notifications().size());
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", 0).edit().putBoolean("settingsAutoSleep", true).commit();
        int asked = server().getRequests().size();

        // Back: notifications cleared, auto sleep applied, the lists refreshed since the last update.
        controller.restart().resume();
        assertEquals(0, PushTest.notifications().size());
        assertEquals(0, menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(waitUntil(() -> server().getRequests().subList(asked, server().getRequests().size()).stream()
                .anyMatch(r -> r.startsWith("/v2/matches/update/"))));
        assertFalse(server().getRequests().subList(asked, server().getRequests().size()).contains("/v2/matches/update/0"));
        // A push of the same match is no longer merged with the cleared one.
        controller.pause().stop();
        PushTest.push("3", "20", "Red card ITA");
        assertEquals("Red card ITA", PushTest.notifications().getNotification("3", 3).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        // Lists lost while away: everything is asked for again.
        AppContext.getInstance().getTeamRepository().clear();
        int asked2 = server().getRequests().size();
        controller.restart().resume();
        assertTrue(waitUntil(() -> server().getRequests().subList(asked2, server().getRequests().size()).contains("/v2/matches/update/0")));
    }
}
