/*
 * Keeps the app's tabs in a process-wide singleton, so the tabs, their content stacks and the
 * current index survive a recreated activity. Tabs are added once; attachTabViews or setupTabViews
 * then builds their views in a TabLayout, and switchTab or selectTabIndicator marks the current
 * tab. getCurrentContent, pushContent, popContent and isCurrentRoot all act on the stack of the
 * tab at currentIndex. currentIndex must therefore point at an added tab before they are used.
 */
package com.torravio.f24.euro.TorravioLibs.ui.container;

import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.R;

import java.util.ArrayList;

public class TabManager  {

    private static TabManager instance;

    private ArrayList<TabEntry> tabs = new ArrayList();
    /**
     * -1 means no tab yet; the first addTab sets it to 0.
     */
    int currentIndex = -1;
    int defaultLayout;
    /**
     * Written only by setCurrentIndex, which sets it together with currentIndex.
     */
    int selectedIndex = 0;

    /**
     * Creates the singleton on first call; synchronized, so concurrent first calls share one
     * instance.
     */
    public static synchronized TabManager getInstance() {
        if (instance == null) {
            instance = new TabManager();
        }

        return instance;
    }

    /**
     * Returns null until getInstance has run; AppMenu uses this to detect tabs built by an earlier
     * activity.
     */
    public static synchronized TabManager peekInstance() {
        return instance;
    }

    public void setDefaultLayout(int defaultLayout) {
        this.defaultLayout = defaultLayout;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        selectedIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }


    public void addTab(TabContent fragment, int titleRes, int iconRes, int iconActiveRes, int layout) {
        TabEntry tab = new TabEntry(fragment, titleRes, iconRes, iconActiveRes, layout);
        this.tabs.add(tab);

        if (this.currentIndex == -1) {
            this.currentIndex = 0;
        }
    }

    public void addTab(TabContent fragment, String[] titles, int iconRes, int iconActiveRes, int layout) {
        TabEntry tab = new TabEntry(fragment, titles, iconRes, iconActiveRes, layout);
        this.tabs.add(tab);

        if (this.currentIndex == -1) {
            this.currentIndex = 0;
        }
    }


    public void addTab(TabContent fragment, int layout) {
        // Passes -1 as the title id, so the entry gets no titles.
        addTab(fragment, -1, 0, 0, layout);
    }

    public void addTab(TabContent fragment, int layout, int titleRes) {
        addTab(fragment, titleRes, 0, 0, layout);
    }

    public void addTab(TabContent fragment, int layout, String title) {
        addTab(fragment, new String[] { title }, 0, 0, layout);
    }

    public void addTabWithDefaultLayout(TabContent fragment, int titleRes) {
        // Reads defaultLayout, so setDefaultLayout must be called before this and the
        // four-argument addTab.
        addTab(fragment, titleRes, 0, 0, this.defaultLayout);
    }

    public void addTab(TabContent fragment, int titleRes, int iconRes, int iconActiveRes) {
        addTab(fragment, titleRes, iconRes, iconActiveRes, this.defaultLayout);
    }

    public void setTabTitles(int tabIndex, String[] titles) {
        TabEntry tab = tabs.get(tabIndex);

        // Titles change only for tabs whose view exists, and rebinding writes them into that view;
        // otherwise the call does nothing.
        if (tab.view != null) {
            tab.setTitles(titles);
            tab.bindView(tab.view);
        }
    }

    public void selectTabIndicator(int tabIndex) {

        // Shows the tabIndicator view on the given tab only and hides it on the others. It then
        // makes that tab current without touching icons, unlike switchTab.
        for (int i = 0; i < this.tabs.size(); i++) {
            if (this.tabs.get(i).view != null) {

                View view = this.tabs.get(i).view.findViewById(R.id.tabIndicator);

                if (view != null) {
                    if (i == tabIndex)
                        view.setVisibility(View.VISIBLE);
                    else
                        view.setVisibility(View.GONE);
                }
            }
        }

        this.currentIndex = tabIndex;

    }


    public void setupTabViews(TabLayout tabLayout, LayoutInflater inflater) {

        // Walks the TabLayout's tabs, not this list, so the layout must have no more tabs than
        // were added here.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            if (this.tabs.get(i).inactiveIconRes > 0)
                tabLayout.getTabAt(i).setIcon(this.tabs.get(i).inactiveIconRes);

            TabEntry tab = this.tabs.get(i);

            if (tab.layoutRes != 0) {

                // A view is inflated once per entry; later calls keep the existing custom view.
                if (tab.view == null) {
                    View view = inflater.inflate(tab.layoutRes, null);

                    tab.view = view;
                    String tabTextId;

                    if (tab.titleResIds != null)
                        for (int j = 0; j < tab.titleResIds.length; j++) {

                            Integer titlePos = j + 1;

                            tabTextId = "tabText" + titlePos.toString();
                            // Looks up ids named tabText1, tabText2, and so on in the app's
                            // package and skips names with no id; for example, two resource titles
                            // fill tabText1 and tabText2.
                            int resourceId = view.getResources().getIdentifier(tabTextId, "id", TorravioApp.peekInstance().packageInfo.packageName);

                            if (resourceId > 0) {
                                TextView tabTextView = ((TextView) view.findViewById(resourceId));

                                if (tabTextView != null) {
                                    tabTextView.setText(tab.titleResIds[j]);
                                }
                            }
                        }

                    if (tab.titles != null)
                        for (int j = 0; j < tab.titles.length; j++) {
                            Integer titlePos = j + 1;

                            tabTextId = "tabText" + titlePos.toString();
                            int resourceId = view.getResources().getIdentifier(tabTextId, "id", TorravioApp.peekInstance().packageInfo.packageName);

                            if (resourceId > 0) {
                                TextView tabTextView = ((TextView) view.findViewById(resourceId));

                                if (tabTextView != null) {
                                    tabTextView.setText(tab.titles[j]);
                                }
                            }
                        }

                    tabLayout.getTabAt(i).setCustomView(view);

                }
            }
            else
            {
                // Without a layout, the tab shows the first plain title as text, or no text when
                // the array is empty.
                tabLayout.getTabAt(i).setText(tab.titles.length > 0 ? tab.titles[0] : "");
            }
        }
    }





    public void attachTabViews(TabLayout tabLayout, LayoutInflater inflater) {

        // Each call inflates fresh views and bindView replaces each entry's view, so later icon
        // changes go to these views; the tabs are added unselected.
        for (TabEntry tab : this.tabs) {
            TabLayout.Tab layoutTab = tabLayout.newTab();
            View view = inflater.inflate(tab.layoutRes, null);
            tab.bindView(view);
            layoutTab.setCustomView(view);

            tabLayout.addTab(layoutTab, false);
        }

        // Only the current tab's icon is set active; the rest keep the inactive icon from
        // bindView.
        this.tabs.get(currentIndex).activate();
    }


    public int getTabCount() {
        return this.tabs.size();
    }

    public void switchTab(int tabIndex) {
        // The old tab is deactivated before currentIndex moves. For example, going from 0 to 2
        // gives tab 0 its inactive icon and tab 2 its active one, then currentIndex becomes 2.
        tabs.get(currentIndex).deactivate();
        tabs.get(tabIndex).activate();
        currentIndex = tabIndex;
    }

    public String getTabTitle(int index) {
        return this.tabs.get(index).getTitle();
    }

    public Object getTabContent(int index) {
        // The top of that tab's stack, which is not its root after pushContent.
        return this.tabs.get(index).peek();
    }

    public Object getCurrentContent() {
        return tabs.get(currentIndex).peek();
    }

    public boolean isCurrentRoot() {
        return tabs.get(currentIndex).isRoot();
    }

    public void pushContent(TabContent content) {
        tabs.get(currentIndex).push(content);
    }

    public void popContent() {
        tabs.get(currentIndex).pop();
    }

}
