/*
 * Builds a SwipeListView with three rows in a bare activity and sets action 1 for left swipes and
 * 2 for right. It then feeds the list synthetic drags and checks that onStartOpen reports the row
 * position, the action for the swipe's side and whether the swipe went right.
 */
package com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.torravio.f24.euro.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SwipeListViewTest extends AppTestBase
{
    @Test
    public void swipesOnARowReachTheListenerWithTheirSideAndAction()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeListView list = new SwipeListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"GER", "ITA", "ESP"}));
        list.setSwipeActionLeft(1);
        list.setSwipeActionRight(2);
        List<String> heard = new ArrayList<>();
        list.setSwipeListViewListener(new BaseSwipeListViewListener()
        {
            @Override
            public void onStartOpen(int position, int action, boolean right)
            {
                heard.add(position + ":" + action + ":" + right);
            }
        });
        activity.setContentView(list);
        // Idling the main looper lets layout run, so the list has a width and child rows before
        // the swipe positions are worked out.
        shadowOf(Looper.getMainLooper()).idle();

        int width = list.getWidth();
        // Row 1 is dragged from one eighth to seven eighths of the width, for example 60 to 420 on
        // a 480-pixel list, which is a rightward swipe and gives 1:2:true; row 2 is dragged the
        // other way and gives 2:1:false.
        swipe(list, list.getChildAt(1), width / 8, width * 7 / 8);
        swipe(list, list.getChildAt(2), width * 7 / 8, width / 8);
        assertEquals(Arrays.asList("1:2:true", "2:1:false"), heard);
    }

    /**
     * Sends a down, five evenly spaced moves 10 ms apart and an up at 60 ms, all at the row's
     * vertical centre, so the list maps every event to that row.
     */
    private static void swipe(View list, View row, float fromX, float toX)
    {
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
