package com.torravio.f24.euro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.net.RestManager;
import com.torravio.f24.euro.stubs.AppTestRunner;
import com.torravio.f24.euro.stubs.StubServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase
{
    @Test
    public void startUpShowsTheFourTabsAndTodaysMatches()
    {
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(waitUntil(() -> texts(menu.getWindow().getDecorView()).contains("GER")));

        List<String> shown = texts(menu.getWindow().getDecorView());
        assertTrue(shown.containsAll(java.util.Arrays.asList("Matches", "Tables", "Teams", "Settings")));
        assertTrue(shown.containsAll(java.util.Arrays.asList("GER", "ITA", "ESP", "POR")));
        assertTrue(server().getRequests().contains("/v2/start?platform=android"));
    }

    @Test
    public void aRecreatedMenuShowsTheTabsAgain()
    {
        ActivityController<AppMenu> menu = Robolectric.buildActivity(AppMenu.class).setup();
        assertTrue(waitUntil(() -> texts(menu.get().getWindow().getDecorView()).contains("GER")));
        // A rotation on the Matches tab shows its day list again.
        menu.recreate();
        assertTrue(waitUntil(() -> texts(menu.get().getWindow().getDecorView()).contains("GER")));
        ((TabLayout) ((android.view.ViewGroup) menu.get().findViewById(R.id.frame_container).getParent()).getChildAt(1)).getTabAt(2).select();
        assertTrue(waitUntil(() -> texts(menu.get().getWindow().getDecorView()).contains("Germany")));

        // A rotation makes a new activity, which shows the menu again on the same tab; back before
        // that does nothing.
        menu.recreate();
        assertSame(menu.get(), AppMenu.getInstance());
        assertTrue(menu.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
        assertTrue(waitUntil(() -> texts(menu.get().getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Matches", "Germany"))));
        // Back at that root goes to the Matches tab.
        menu.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(waitUntil(() -> texts(menu.get().getWindow().getDecorView()).contains("GER")));
    }

    @Test
    public void startUpWithNoServerOffersARetry() throws Exception
    {
        int port = server().port();
        server().stop();
        AppMenu menu;
        try
        {
            menu = Robolectric.buildActivity(AppMenu.class).setup().get();
            assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        }
        finally
        {
            AppTestRunner.server = StubServer.start(port, new File("stubs/server-data.json"));
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The apology, then what the connection said in place of the generic text.
        assertTrue(message.startsWith(menu.getString(R.string.error_apologies) + "\nFailed to connect"));

        // The retry button asks again (message 102), and the menu follows the answer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> menu.findViewById(R.id.tabs) != null));
        TabLayout tabBar = (TabLayout) ((android.view.ViewGroup) menu.findViewById(R.id.frame_container).getParent()).getChildAt(1);
        assertEquals(4, tabBar.getTabCount());
        assertTrue(texts(tabBar).contains(menu.getString(R.string.menu_matches)));
    }

    @Test
    public void aFirstStartGoesOverHttpsUnlessSetOtherwise()
    {
        // No stored protocol and no -Df24.apiSsl=false: HTTPS, which the plain server replacement can't answer.
        System.clearProperty("f24.apiSsl");
        try
        {
            RestManager.getInstance().applyConnectionSettings();
        }
        finally
        {
            System.setProperty("f24.apiSsl", "false");
        }
        int starts = requestCount("/v2/start");
        Robolectric.buildActivity(AppMenu.class).setup();
        // The handshake waits out the client's read timeout of ten seconds.
        java.util.function.BooleanSupplier failed = () -> ShadowAlertDialog.getLatestAlertDialog() != null;
        assertTrue(waitUntil(failed) || waitUntil(failed));
        assertEquals(starts, requestCount("/v2/start"));
    }
}
