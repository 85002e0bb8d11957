package com.torravio.f24.euro.ui.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.ui.Notifications.NotificationActivity;

import org.robolectric.Robolectric;

/** Starts the app and reaches the competition and team screens as the app does. */
public abstract class ScreenTestBase extends AppTestBase
{
    protected AppMenu menu;

    protected void start()
    {
        menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(waitUntil(() -> texts(menu.getWindow().getDecorView()).contains("GER")));
    }

    /** Selects a root tab (0 Matches, 1 Tables, 2 Teams, 3 Settings). */
    protected void selectRootTab(int tab)
    {
        ((TabLayout) ((ViewGroup) frame().getParent()).getChildAt(1)).getTabAt(tab).select();
    }

    protected View frame()
    {
        return menu.findViewById(R.id.frame_container);
    }

    /** Pushes a screen on the current tab, as the list rows and headers of the app open theirs. */
    protected void open(Fragment screen)
    {
        TabManager.peekInstance().pushContent((TabContent) screen);
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, screen).addToBackStack("").commit();
    }

    protected boolean shows(String... shown)
    {
        boolean ok = waitUntil(() -> texts(frame()).containsAll(java.util.Arrays.asList(shown)));
        if (!ok)
            System.out.println("SHOWN " + texts(frame()) + " REQUESTS " + server().getRequests());
        return ok;
    }

    /** Taps the first clickable view holding the text, as a finger on it would. */
    protected void tap(String text)
    {
        View v = findText(frame(), text);
        while (v != null && !v.hasOnClickListeners())
            v = (View) v.getParent();
        assertTrue("nothing to tap on " + text, v != null && v.performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Checks that the notification settings were opened for this type and id. */
    protected void assertNotificationsOpened(int type, int id)
    {
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(type, started.getIntExtra("type", -1));
        assertEquals(id, started.getIntExtra("id", -1));
    }
}
