/*
 * Adds loading, error, event and selection callbacks; TabPagerBinder's listener calls the three
 * selection ones on each page's top content.
 */
package com.torravio.f24.euro.TorravioLibs.ui.container;

public interface TabContentListener extends TabContent {

    void onEvent(Enum event);

    void onShowError(String message);

    void onShowContent();

    void onShowLoading();

    void onTabReselected();

    void onTabUnselected();

    void onTabSelected();
}
