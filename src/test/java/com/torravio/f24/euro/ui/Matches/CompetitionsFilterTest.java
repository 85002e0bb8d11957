package com.torravio.f24.euro.ui.Matches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.ui.Matches.CompetitionsFilter.CompetitionsFilterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The competitions filter, opened from the Matches tab's title, and the list that follows its choices. */
public class CompetitionsFilterTest extends AppTestBase
{
    AppMenu menu;
    MatchesFragment matches;

    /** Opens the filter from the title and runs it until its lists are shown. */
    CompetitionsFilterActivity openFilter(Intent[] started)
    {
        matches.rootView.findViewById(R.id.tbMatchesViewTitle).performClick();
        started[0] = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(CompetitionsFilterActivity.class.getName(), started[0].getComponent().getClassName());
        CompetitionsFilterActivity filter = Robolectric.buildActivity(CompetitionsFilterActivity.class, started[0]).setup().get();
        assertTrue(waitUntil(() -> texts(filter.getWindow().getDecorView()).contains("Euro Cup")));
        return filter;
    }

    /** Closes the filter and hands its result to the Matches tab, as the system would. */
    void close(CompetitionsFilterActivity filter, Intent started)
    {
        filter.findViewById(R.id.compsFilterClose).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(menu).receiveResult(started, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /** The row of the list whose adapter is of the given class that shows the text. */
    static View row(View root, String adapter, String text)
    {
        for (ListView list : lists(root, new java.util.ArrayList<>()))
            if (list.getAdapter() != null && list.getAdapter().getClass().getSimpleName().equals(adapter))
                for (int i = 0; i < list.getChildCount(); i++)
                    if (texts(list.getChildAt(i)).contains(text))
                        return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + adapter);
    }

    static java.util.List<ListView> lists(View v, java.util.List<ListView> out)
    {
        if (v instanceof ListView)
            out.add((ListView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                lists(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void theTitleOpensTheFilterAndTheMatchesListFollowsItsChoices()
    {
        menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(waitUntil(() -> texts(menu.getWindow().getDecorView()).contains("GER")));
        matches = (MatchesFragment) TabManager.peekInstance().getTabContent(0);
        DayMatchesFragment today = matches.matchesToday;
        View message = today.getView().findViewById(R.id.message);
        assertFalse(message.isShown());

        // Today's tab: the Euro Cup is hidden, and the Matches list is left with no match and a message.
        Intent[] started = new Intent[1];
        CompetitionsFilterActivity filter = openFilter(started);
        assertTrue(texts(filter.getWindow().getDecorView()).contains(menu.getString(R.string.today_up) + " (4/4)"));
        row(filter.getWindow().getDecorView(), "CompetitionsFilterTodayAdapter", "Euro Cup").findViewById(R.id.compsFilterSelectionIcon).performClick();
        assertTrue(texts(filter.getWindow().getDecorView()).contains(menu.getString(R.string.today_up) + " (3/4)"));
        close(filter, started[0]);
        assertTrue(waitUntil(() -> message.isShown()));
        assertEquals(menu.getString(R.string.competition_filter_empty_check_title), ((TextView) message.findViewById(R.id.messageTitle)).getText().toString());
        assertEquals(1, today.matchesAdapter.getCount());
        assertFalse(texts(today.getView()).contains("GER"));
        assertEquals("10", menu.getSharedPreferences("PREFERENCES", 0).getString("competitionsFilterRemovedList", null));

        // All competitions' tab: every competition of Europe is added back, and its matches return.
        // Opening the filter again reloads the competitions from the server.
        int asked = requestCount("/v2/competitions");
        filter = openFilter(started);
        assertEquals(asked + 1, requestCount("/v2/competitions"));
        row(filter.getWindow().getDecorView(), "CompetitionsFilterPresenter", "Europe").findViewById(R.id.countryFilterSelectionIcon).performClick();
        close(filter, started[0]);
        assertTrue(waitUntil(() -> texts(today.getView()).contains("GER") && !message.isShown()));
        assertEquals(8, today.matchesAdapter.getCount());
        assertEquals("", menu.getSharedPreferences("PREFERENCES", 0).getString("competitionsFilterRemovedList", null));
    }
}
