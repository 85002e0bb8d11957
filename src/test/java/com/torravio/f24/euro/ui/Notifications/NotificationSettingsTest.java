package com.torravio.f24.euro.ui.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.data.NotificationsManager;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.Settings.SettingsTest;

import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationSettingsTest extends AppTestBase
{
    /** Opens the screen the app started, as the system would. */
    static NotificationActivity follow(AppMenu menu)
    {
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
    }

    /** The mask the rows show checked (row i stands for option i). */
    static int shownMask(NotificationActivity screen)
    {
        ListView list = screen.getListView();
        int mask = 0;
        for (int i = 0; i < screen.adapter.getCount(); i++)
        {
            ImageView selector = (ImageView) screen.adapter.getView(i, null, list).findViewById(R.id.notificationSelector);
            if (selector.getVisibility() == android.view.View.VISIBLE && shadowOf(selector.getDrawable()).getCreatedFromResId() == R.drawable.check_on_22)
                mask |= screen.adapter.settings.options.get(i).mask;
        }
        return mask;
    }

    @Test
    public void defaultMaskFromTheSettingsRowIsShownAndSaved()
    {
        AppMenu menu = SettingsTest.openSettings();
        menu.findViewById(R.id.profileSettingsNotificationsMatchDefault).performClick();
        NotificationActivity screen = follow(menu);
        // Before any change the session's match default (15) is shown: goals need bit 20 too, so scorers only.
        assertEquals(2, shownMask(screen));

        // Goals row on, then close: the default is kept under its setting key.
        screen.getListView().performItemClick(null, 0, 0);
        assertEquals(2 | 1048577, shownMask(screen));
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1048579, SettingsTest.prefs().getInt("SettingsNotificationMatchDefault", -1));

        // Opened again, it shows what was kept; "remove all" then close stores 0.
        menu.findViewById(R.id.profileSettingsNotificationsMatchDefault).performClick();
        screen = follow(menu);
        assertEquals(1048579, shownMask(screen));
        screen.findViewById(R.id.button1).performClick();
        assertEquals(0, shownMask(screen));
        screen.findViewById(R.id.close).performClick();
        assertEquals(0, SettingsTest.prefs().getInt("SettingsNotificationMatchDefault", -1));
    }

    /** Sets one option for an item through its screen and checks that the server got it and the screen keeps it. */
    private static void setAndReopen(AppMenu menu, int type, int id, int row, Supplier<Map<Integer, Integer>> sent, int expected)
    {
        NotificationsManager.openNotifications(menu, id, type);
        NotificationActivity screen = follow(menu);
        int before = shownMask(screen);
        screen.getListView().performItemClick(null, row, row);
        int chosen = shownMask(screen);
        assertEquals(expected, chosen & ~before);
        screen.findViewById(R.id.close).performClick();
        assertTrue(waitUntil(() -> Integer.valueOf(chosen).equals(sent.get().get(id))
                || (type == 0 && sent.get().get(id) != null && (sent.get().get(id) & chosen) == chosen)));

        // Kept once the answer came: a new screen shows it.
        assertTrue(waitUntil(() -> AppContext.getInstance().getStartManager().getItemMask(type, id, true) == sent.get().get(id)));
        NotificationsManager.openNotifications(menu, id, type);
        assertEquals(chosen, shownMask(follow(menu)));
    }

    @Test
    public void matchTeamAndCompetitionMasksAreSentAndKept()
    {
        AppMenu menu = com.torravio.f24.euro.ui.Settings.SettingsTest.openSettings();
        // Match GER-ITA (3), type 0, request 15: the red card row (48), offered by the match.
        setAndReopen(menu, 0, 3, 3, () -> server().getMatchMasks(), 48);
        // Team Germany (1001), type 1, request 23: the red card row.
        setAndReopen(menu, 1, 1001, 3, () -> server().getTeamMasks(), 48);
        // Competition Euro Cup (10), type 2, request 19: the full time row (65536).
        setAndReopen(menu, 2, 10, 9, () -> server().getCompetitionMasks(), 65536);
    }
}
