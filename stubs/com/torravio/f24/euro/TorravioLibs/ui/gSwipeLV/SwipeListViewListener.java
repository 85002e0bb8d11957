/*
 * Replacement for an outside swipe-list library the app carries under its own package (not served
 * by a registry): own code, only the members the app calls. The callbacks of a SwipeListView;
 * BaseSwipeListViewListener gives them empty bodies, SwipeListener is another name for that.
 */
package com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV;

public interface SwipeListViewListener {

    /**
     * A row was swiped far enough to open.
     *
     * @param position the row's adapter position
     * @param action   the swipe action set for that direction (setSwipeActionLeft/Right)
     * @param right    true for a swipe to the right
     */
    void onStartOpen(int position, int action, boolean right);

    /** A row was tapped. */
    void onClickFrontView(int position);
}
