package com.torravio.f24.euro.data;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.helpers.AppHelper;

/**
 * Groups three child lists and passes every flag change to all of them, so they always filter
 * alike.
 */
public class MainPanel extends GroupNode {

    PlayingMatchFilter roundList;
    EndedMatchSorter matchList;
    ScheduledMatchFilter notifications;

    boolean hasUpcoming;
    boolean started;

    public MainPanel() {

        matchList = new EndedMatchSorter();
        roundList = new PlayingMatchFilter();
        notifications = new ScheduledMatchFilter();

        addChild(roundList);

        addChild(notifications);

        addChild(matchList);

        if (started) {
            matchList.setEnabled(false);
            notifications.setEnabled(false);
        }

        hasUpcoming = false;

    }

    /**
     * Keeps no flags of its own: each child list gets the flag.
     */
    @Override
    public void addFlag(int flag) {
        roundList.addFlag(flag);
        matchList.addFlag(flag);
        notifications.addFlag(flag);
    }

    @Override
    public void removeFlag(int flag) {
        roundList.removeFlag(flag);
        matchList.removeFlag(flag);
        notifications.removeFlag(flag);
    }

    public void show()
    {

        started = true;

        // Showing the panel turns off the match list for good; no shown code turns it back on.
        matchList.setEnabled(false);

        if(hasUpcoming)
            notifications.setHeaderLabel(-100, AppHelper.getResourceString(R.string.matches_starting_soon),R.drawable.ico_match_upc12);

        // The flag is added before the refresh so that the refresh already applies it.
        notifications.addFlag(512);

        notifications.refresh();

    }

    /**
     * Accepts every item and calls every pair equal, so it adds no filtering or ordering of its
     * own.
     */
    @Override
    public boolean containsItem(Item item) {
        return true;
    }

    @Override
    public int compare(Item item0, Item item1) {
        return 0;
    }

}
