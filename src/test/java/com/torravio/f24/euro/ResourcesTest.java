/*
 * Checks the app's resources under Robolectric. The launcher activity named by the manifest must
 * start and show a four-tab bar that includes the Matches label. Five generated resource ids must
 * equal fixed numbers. Every layout in R.layout must inflate under an AppCompat-themed activity,
 * and inflation failures are collected so that one run names all broken layouts.
 */
package com.torravio.f24.euro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ResourcesTest extends AppTestBase
{
    @Test
    public void theManifestsMainActivityShowsTheTabBar() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the package manager's launch intent, so the test follows
        // whatever the manifest declares.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(waitUntil(() -> main.findViewById(R.id.frame_container) != null));

        // The tab bar is taken as the second child of frame_container's parent, so this depends on
        // that order in the layout.
        TabLayout tabBar = (TabLayout) ((ViewGroup) main.findViewById(R.id.frame_container).getParent()).getChildAt(1);
        assertEquals(4, tabBar.getTabCount());
        assertTrue(texts(tabBar).contains(main.getString(R.string.menu_matches)));
    }

    @Test
    public void everyLayoutInflatesAndTheIdsWrittenInTheCodeKeepTheirValues() throws Exception
    {
        // These R fields must keep exactly these literal values, and any resource change that
        // renumbers one of them fails here.
        assertArrayEquals(new int[] {2131165192, 2131624248, 2131624250, 2131624499, 2131624501},
                new int[] {R.raw.whistle, R.id.mdFavorite, R.id.mdPush, R.id.cTbFavorite, R.id.cTbPush});

        // The AppCompatActivity supplies a theme, so layouts that use AppCompat attributes can
        // resolve them.
        AppCompatActivity themed = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> failed = new ArrayList<>();
        for (Field layout : R.layout.class.getFields())
        {
            try
            {
                // Each public field of R.layout is read as a static int and inflated into a fresh
                // FrameLayout, attached so the root's layout params are resolved.
                LayoutInflater.from(themed).inflate(layout.getInt(null), new FrameLayout(themed), true);
            }
            catch (RuntimeException e)
            {
                // A RuntimeException is recorded under the layout's name, and the loop goes on to
                // the next layout.
                failed.add(layout.getName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
