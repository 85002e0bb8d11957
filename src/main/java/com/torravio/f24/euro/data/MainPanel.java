/*
 * A top-level group that holds three match lists: playing, scheduled and ended, added as children
 * in that order. Filter flags set or cleared on the panel go to all three lists rather than to the
 * group itself. `show` switches the panel into its started state. It disables the ended list and
 * limits the scheduled list to matches starting soon. `containsItem` accepts everything, and
 * `compare` treats all items as equal, so the children keep the order they were added in.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.list.GroupNode;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.data.model.ListFilter;
import com.torravio.f24.euro.helpers.AppHelper;

public class MainPanel extends GroupNode {

    PlayingMatchFilter playingList;
    EndedMatchSorter endedList;
    ScheduledMatchFilter scheduledList;

    boolean hasUpcoming;
    boolean started;

    public MainPanel() {

        endedList = new EndedMatchSorter();
        playingList = new PlayingMatchFilter();
        scheduledList = new ScheduledMatchFilter();

        addChild(playingList);

        addChild(scheduledList);

        addChild(endedList);

        if (started) {
            endedList.setEnabled(false);
            scheduledList.setEnabled(false);
        }

        hasUpcoming = false;

    }

    /**
     * Sends the flag to each child list instead of storing it on the group.
     */
    @Override
    public void addFlag(int flag) {
        playingList.addFlag(flag);
        endedList.addFlag(flag);
        scheduledList.addFlag(flag);
    }

    @Override
    public void removeFlag(int flag) {
        playingList.removeFlag(flag);
        endedList.removeFlag(flag);
        scheduledList.removeFlag(flag);
    }

    public void show()
    {

        started = true;

        // Showing the panel turns off the ended list for good; nothing turns it back on.
        endedList.setEnabled(false);

        // Only when `hasUpcoming` is set does the scheduled list get the starting-soon header
        // label and icon.
        if(hasUpcoming)
            scheduledList.setHeaderLabel(-100, AppHelper.getResourceString(R.string.matches_starting_soon),R.drawable.ico_match_upc12);

        scheduledList.addFlag(ListFilter.FILTER_STARTING_SOON);

        // Refreshes after the flag is added, so the scheduled list is filtered again under the
        // starting-soon rule.
        scheduledList.refresh();

    }

    @Override
    public boolean containsItem(Item item) {
        // Accepts every item, so routing is left to each child list's own `containsItem`.
        return true;
    }

    @Override
    public int compare(Item item0, Item item1) {
        return 0;
    }

}
