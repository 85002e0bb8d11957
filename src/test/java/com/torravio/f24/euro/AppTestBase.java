package com.torravio.f24.euro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.euro.stubs.AppTestRunner;
import com.torravio.f24.euro.stubs.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;

/** Runs the app as the manifest joins it, against one StubServer on 127.0.0.1 shared by the whole JVM. */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase
{
    /** The server replacement that the app talks to. */
    protected static StubServer server()
    {
        return AppTestRunner.server;
    }

    @org.junit.Before
    public void asOnADevice() throws Exception
    {
        // Animators run at a device's normal speed (the tutorial's finger animation restarts when it ends).
        android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 1f);
        // A user who has seen the tutorial once.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", 0).edit().putBoolean("showTutorial", false).commit();
        // F24_LOG=1 in the environment prints the app's log while a test runs.
        if (System.getenv("F24_LOG") != null)
            org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** Runs the main looper (in steps of 50 ms of its clock) until the condition holds or about ten seconds pass. */
    protected static boolean waitUntil(BooleanSupplier condition)
    {
        for (int i = 0; i < 400; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return true;
            try { Thread.sleep(25); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** How many requests the server has had whose path starts with the prefix. */
    protected static int requestCount(String prefix)
    {
        int n = 0;
        for (String r : server().getRequests())
            if (r.startsWith(prefix))
                n++;
        return n;
    }

    /** The first shown TextView under a view that reads the text, or null. */
    protected static TextView findText(View v, String text)
    {
        if (v == null || v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Texts of the shown TextViews under a view, in layout order. */
    protected static List<String> texts(View root)
    {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out)
    {
        if (v == null || v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
