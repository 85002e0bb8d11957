/*
 * Callbacks for a tab's content: AppMenu calls onShow after showing it, and TabEntry.pop calls
 * onHide before removing it.
 */
package com.torravio.f24.euro.TorravioLibs.ui.container;

public interface TabContent {

    void onPositionChanged(int position);

    void onHide();

    void onShow();
}
