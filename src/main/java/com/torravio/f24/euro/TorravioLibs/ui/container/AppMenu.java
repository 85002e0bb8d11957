/*
 * Hosts the app's tab UI in one activity. onCreate shows a splash, builds the shared TabManager
 * singleton's four tabs if no earlier activity built them, and posts a delayed message to the
 * app's main handler. showMenu later swaps in the tab layout, binds one view per tab and shows the
 * current tab's fragment. Tab selections and the back key both go through the TabManager, whose
 * per-tab content stacks decide which fragment fills the frame container. The static instance and
 * the menuShown flag are shared state, and menuShown guards the paths that use tabLayout before
 * the menu exists.
 */
package com.torravio.f24.euro.TorravioLibs.ui.container;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.ui.Matches.MatchesFragment;
import com.torravio.f24.euro.ui.Settings.ProfileFragment;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.ui.competition.StandingsFragment;
import com.torravio.f24.euro.ui.competitions.TeamsCountriesFragment;
import com.google.android.gms.common.GoogleApiAvailability;

public class AppMenu extends FragmentActivity implements DialogInterface.OnCancelListener {
    /**
     * The most recently created activity, returned by getInstance; the exit path in onKeyDown
     * clears it.
     */
    private static AppMenu instance;
    private static TabManager tabManager;
    /**
     * True once showMenu has run; onCreate resets it so that a recreated activity waits for its
     * own showMenu.
     */
    public static boolean menuShown = false;
    /**
     * Armed by a first back press on the first tab's root; a second press while it is armed,
     * within 3000 ms, exits.
     */
    private boolean exitConfirmPending;
    TabLayout tabLayout;
    /**
     * Time in milliseconds of the back press that armed the exit confirmation.
     */
    long lastBackPressTime = 0;

    public static AppMenu getInstance() {
        return AppMenu.instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.logDebug("################################## APPMENU ONCREATE");
        if (F24.peekInstance() == null) {
            AppHelper.logDebug("################################## F24_APP NOT_STARTED");
            // getInstance is only called to create the F24 instance when peekInstance finds none.
            F24.getInstance();
        }
        // Every new activity, a recreated one too, shows the splash and becomes the instance until
        // message 101 shows the menu. createTabMenu keeps the tabs of an earlier activity.
        menuShown = false;
        setContentView(R.layout.app_splash);
        AppMenu.instance = this;
        exitConfirmPending = false;

        createTabMenu();

        // Posts message 100 to the app's main handler after 100 ms; the splash stays up until
        // showMenu replaces the content view.
        TorravioApp.sendMessage(TorravioApp.mainHandler, 100, null, 0, 0, 100L);
    }


    /**
     * Returns true only when the availability check reports 0. For codes 1, 2, 3 and 18 it shows
     * the library's error dialog with request code 1000 and this activity as cancel listener. Code
     * 9 also stores false under the fourth setting key. Any other nonzero code shows nothing and
     * returns false. showMenu ignores the result.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (resultCode != 0) {
            switch (resultCode) {

                case 2:

                case 3:

                case 18:
                case 1:

                    GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 1000, this).show();
                    break;

                case 9:

                    GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 1000, this).show();
                    AppHelper.putPrefBoolean(AppConstants.SettingKeys.settingKeys[3], false);
                    break;
            }
        }
        else {
            return true;
        }

        return false;
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        AppHelper.logDebug("################################## APPMENU ONRESUME");

        // After a resume, once the menu exists, re-shows the current tab's top content, except at
        // index 3, the fourth tab added in createTabMenu.
        if (AppMenu.menuShown && TabManager.peekInstance() != null && TabManager.peekInstance().getCurrentIndex() != 3) {
            showTabAt(TabManager.peekInstance().getCurrentIndex());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void createTabMenu() {

        // The manager is a static singleton that outlives this activity, so a recreated activity
        // reuses its tabs, stacks and current index instead of adding four more tabs.
        tabManager = TabManager.peekInstance();

        if (tabManager == null) {
            AppHelper.logDebug("################################## APPMENU CREATE_MENU");
            tabManager = TabManager.getInstance();
            // The four-argument addTab calls below use the default layout as each tab's layout.
            tabManager.setDefaultLayout(R.layout.app_tab_layout);

            tabManager.addTab(new MatchesFragment(), R.string.menu_matches, R.drawable.tabbar_matches_off, R.drawable.tabbar_matches_on);
            tabManager.addTab(new StandingsFragment(), R.string.table_all, R.drawable.tabbar_tables_off, R.drawable.tabbar_tables_on);
            tabManager.addTab(new TeamsCountriesFragment(), R.string.menu_teams, R.drawable.tabbar_teams_off, R.drawable.tabbar_teams_on);
            tabManager.addTab(new ProfileFragment(), R.string.menu_settings, R.drawable.tabbar_profile_off, R.drawable.tabbar_profile_on);

            tabManager.setCurrentIndex(0);
        }
    }


    public void showMenu() {

        AppHelper.logDebug("################################## APPMENU SHOW MENU " + (Boolean.valueOf(AppMenu.menuShown).toString()));

        AppMenu.menuShown = true;
        // Replaces the splash layout; the tab bar and frame container exist only from here on.
        setContentView(R.layout.menu_tabcontroller);

        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        setupTabListener(this.tabLayout);

        // attachTabViews adds the tabs unselected, so no selection event fires here and the
        // current tab is shown directly below.
        TabManager.peekInstance().attachTabViews(this.tabLayout, getLayoutInflater());
        showTabAt(TabManager.peekInstance().getCurrentIndex());

        checkPlayServices();
    }

    private void setupTabListener(TabLayout tabLayout) {

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Shows the selected tab's top content first. switchTab then moves the icons and
                // currentIndex, which must happen before getCurrentContent so that onShow reaches
                // the new tab's content and not the old one.
                showTabAt(tab.getPosition());
                TabManager.peekInstance().switchTab(tab.getPosition());
                ((TabContent) TabManager.peekInstance().getCurrentContent()).onShow();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    private void showTabAt(int position) {
        // Shows the top of that tab's content stack, which is not its root once content was
        // pushed.
        showFragment((Fragment) TabManager.peekInstance().getTabContent(position));
    }


    public void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // replace removes whatever fragment was in the frame container; commit schedules the
        // transaction instead of running it at once.
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }


    public void reloadCurrentTab() {
        // Pops the current tab's top content, which does nothing at the root, then shows and
        // notifies whatever is now on top.
        TabManager.peekInstance().popContent();
        showFragment((Fragment) TabManager.peekInstance().getCurrentContent());

        ((TabContent) TabManager.peekInstance().getCurrentContent()).onShow();
    }

    @Override
    public void onCancel(DialogInterface dlg) {
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // the common touch actions are consumed here, all others go to the activity
        boolean handled = true;
        // getActionMasked strips the pointer index, so the extra-finger pointer down and up
        // actions fall to the default branch.
        switch (MotionEventCompat.getActionMasked(event)) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                break;
            default:
                handled = super.onTouchEvent(event);
        }

        return handled;
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // back: pop the tab's content, go to the first tab, or exit on a second press within 3 seconds
            if (TabManager.peekInstance().isCurrentRoot()) {

                // At a root, this identity check holds when the current content is the first tab's
                // top, meaning the user is on the first tab.
                if (TabManager.peekInstance().getCurrentContent() == TabManager.peekInstance().getTabContent(0)) {

                    // For example, a press at 10000 ms shows the toast and arms the flag, and a
                    // press at 12000 ms (2000 later) exits. A press at 14000 ms instead (4000
                    // later) first clears the flag, then shows the toast again and re-arms it.
                    if ((System.currentTimeMillis() - this.lastBackPressTime) > 3000) {
                        this.exitConfirmPending = false;
                    }
                    if (this.exitConfirmPending) {
                        try {
                            if (AppMenu.instance != null) {
                                AppMenu.instance.finish();
                                AppMenu.instance = null;
                            }

                        } catch (Throwable throwable) {
                            System.exit(0);
                            return consumed;
                        }
                        System.exit(0);
                        return consumed;
                    }
                    this.lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(this, R.string.sys_toast_confirmExit, Toast.LENGTH_SHORT).show();
                    this.exitConfirmPending = true;
                }
                else if (menuShown) {
                    // Selecting tab 0 goes through the tab listener, which shows it and switches
                    // the manager to it. Until the menu shows, back at such a root does nothing.
                    this.tabLayout.getTabAt(0).select();
                    ((TabContent) TabManager.peekInstance().getCurrentContent()).onShow();
                }
            }
            else if (menuShown) {
                // Below the root, pop the top content and show the one under it, once the menu
                // shows.
                TabManager.peekInstance().popContent();
                showFragment((Fragment) TabManager.peekInstance().getCurrentContent());
                ((TabContent) TabManager.peekInstance().getCurrentContent()).onShow();
            }

            // Back presses that do not exit are always reported consumed, so the activity's
            // default back handling never runs for them.
            consumed = true;
        }
        else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }


}
