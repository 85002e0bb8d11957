/*
 * Replacement for an outside swipe-list library the app carries under its own package (not served
 * by a registry): own code. Another name the app uses for BaseSwipeListViewListener.
 */
package com.torravio.f24.euro.TorravioLibs.ui.gSwipeLV;

public class SwipeListener extends BaseSwipeListViewListener {
}
