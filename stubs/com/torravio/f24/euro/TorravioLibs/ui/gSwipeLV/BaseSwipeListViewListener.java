/*
 * Replacement for an outside swipe-list library the app carries under its own package (not served
 * by a registry): own code. The SwipeListViewListener with empty bodies, to override in part.
 */
package com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV;

public class BaseSwipeListViewListener implements SwipeListViewListener {

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onClickFrontView(int position) {
    }
}
