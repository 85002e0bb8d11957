/*
 * Links a TabLayout and a ViewPager to a TabManager so that each tab is a pager page. Call one
 * bind variant and setTabManager before attach. attach installs an adapter whose pages, count and
 * titles come from the manager. It also wires a listener that moves the pager, updates the
 * manager's indicator and notifies each page's content. Last, it builds the tab views and moves
 * both widgets to the manager's current index.
 */
package com.torravio.f24.euro.TorravioLibs.ui.container;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;

public class TabPagerBinder {

    TabLayout tabLayout;
    LayoutInflater inflater;
    ViewPager viewPager;
    TabPagerAdapter adapter;

    private TabManager tabManager;
    String title;

    public TabPagerBinder() {

    }

    public void bind(TabLayout tabLayout, ViewPager viewPager, Fragment fragment) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        // Takes the inflater from the fragment's activity and pages through
        // fragment.getFragmentManager(), so the fragment must be attached to an activity.
        inflater = fragment.getActivity().getLayoutInflater();
        adapter = new TabPagerAdapter(fragment.getFragmentManager());
    }

    public void bind(TabLayout tabLayout, ViewPager viewPager, LayoutInflater inflater, FragmentManager supportFragmentManager) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.inflater = inflater;
        this.adapter = new TabPagerAdapter(supportFragmentManager);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTabManager(TabManager tabMgr) {
        this.tabManager = tabMgr;
    }

    private void selectTab(int tabIndex) {
        tabManager.selectTabIndicator(tabIndex);
    }

    public void attach() {
        // A second attach, for a new activity's fragment manager, replaces the listeners.
        tabLayout.clearOnTabSelectedListeners();
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the layout's tabs from the adapter, so setupTabViews must
        // run after it to put custom views on those tabs.
        tabLayout.setupWithViewPager(viewPager);

        this.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // super moves the pager to the tab's page, and selectTab then updates indicators
                // and currentIndex; each page's content is cast to TabContentListener, so it must
                // implement it.
                super.onTabSelected(tab);
                selectTab(tab.getPosition());
                ((TabContentListener) tabManager.getTabContent(tab.getPosition())).onTabSelected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ((TabContentListener) tabManager.getTabContent(tab.getPosition())).onTabUnselected();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
                selectTab(tab.getPosition());
                ((TabContentListener) tabManager.getTabContent(tab.getPosition())).onTabReselected();
            }
        });

        this.tabManager.setupTabViews(tabLayout, inflater);
        // Moves the tab strip, the pager and the indicators to the manager's current index, since
        // the listener is not relied on for the starting tab.
        this.tabLayout.setScrollPosition(this.tabManager.getCurrentIndex(), 0, true);
        this.viewPager.setCurrentItem(this.tabManager.getCurrentIndex());
        selectTab(this.tabManager.getCurrentIndex());
    }




    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is the top content of that tab's stack.
            return (Fragment) tabManager.getTabContent(position);
        }

        @Override
        public int getCount() {
            return tabManager.getTabCount();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = tabManager.getTabTitle(position);
            // A null title becomes an empty page title.
            return tabTitle != null ? tabTitle : "";
        }

        // The pages live in the manager, not in the saved state, so a recreated activity's pager
        // restores no page of the earlier one.
        @Override
        public android.os.Parcelable saveState() {
            return null;
        }
    }
}
