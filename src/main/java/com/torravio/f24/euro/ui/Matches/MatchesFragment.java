/*
 * Runs the matches screen: a toolbar over a pager of tabs that does not swipe. The layout is
 * inflated and wired only once, with a teams tab and today's matches tab, starting on today.
 * Toolbar clicks open the competitions filter (only while the day-0 tab is current) or the events
 * screen, or flip the stored ordering preference. The filter's result is passed to today's adapter
 * through setReloadPending and syncToggles. onPositionChanged acts only on SENTINEL_NO_SELECTION,
 * reloading the current tab. A one-time tutorial animation and a notifications-disabled dialog run
 * around creation.
 */
package com.torravio.f24.euro.ui.Matches;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torravio.f24.euro.TorravioLibs.app.AppBootstrap;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.ui.MessageDialog;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.TorravioLibs.ui.container.GViewPager;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabPagerBinder;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.Events.MatchEventsActivity;
import com.torravio.f24.euro.ui.Matches.CompetitionsFilter.CompetitionsFilterActivity;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.ui.competitions.TeamsFragment;

public class MatchesFragment extends Fragment implements View.OnClickListener, AppBootstrap.Callback, TabContent {

    /**
     * Becomes true when the first finger pass ends; until then a tap on the tutorial does not hide
     * it.
     */
    private boolean tutorialSeen=false;
    public View rootView=null;
    public TabManager pageAdapter;
    GViewPager pager;


    /**
     * The day -1 fragment is created but never added as a tab; it only receives onShow.
     */
    public DayMatchesFragment matchesAll;
    public DayMatchesFragment matchesToday;

    public LinearLayout toolbar;
    TabLayout tabLayout;
    public TabPagerBinder tabBinder;
    // The fragment manager that the pager's pages go into: that of the activity it was bound in.
    android.support.v4.app.FragmentManager pagerManager;

    RelativeLayout tutorialLayout;

    public MatchesFragment() {
    }


    /**
     * Both day fragments are created once, guarded by matchesToday being null. The OrderType
     * preference is read only at that point.
     */
    public void initMatchFragments(){

        int orderType = AppHelper.getPrefInt("OrderType",0);
            if (matchesToday == null) {
                matchesAll = DayMatchesFragment.newInstance(-1,orderType);
                matchesToday = DayMatchesFragment.newInstance(0,orderType);
               matchesAll.setCallback(this);
                matchesToday.setCallback(this);
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and wired only once per fragment instance. Later calls return the
        // cached rootView, its pager bound again in a new activity, and do not register the
        // bootstrap listener again.
        if (rootView==null) {
            AppBootstrap.getInstance().addCallback(this);
            rootView = inflater.inflate(R.layout.matches_view ,null, false);

            toolbar = (LinearLayout) rootView.findViewById(R.id.toolbar);
            setupToolbar();

            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            pager = (GViewPager) rootView.findViewById(R.id.pagerMain);
            pager.setPagingEnabled(false);

            tabBinder = new TabPagerBinder();
            // The manager is recorded here so a later onCreateView can tell that the fragment is
            // in a different manager and bind the pager again.
            pagerManager = getFragmentManager();
            tabBinder.bind(tabLayout, pager, this);
            tabBinder.setTitle("com.torravio.f24.euro");

            pageAdapter = new TabManager();
            initMatchFragments();

            pageAdapter.setDefaultLayout(R.layout.matches_tab_day_layout);
            pageAdapter.addTab(new TeamsFragment(), R.layout.matches_tab_day_layout_y, "");
            pageAdapter.addTab(matchesToday, R.layout.matches_tab_today_layout);
            // Index 1 is today's tab, the second one added; the teams tab is index 0.
            pageAdapter.setCurrentIndex(1);
            tabBinder.setTabManager(pageAdapter);

            tabBinder.attach();

            tutorialLayout = (RelativeLayout) rootView.findViewById(R.id.liveTutorial);
            tutorialLayout.setVisibility(View.GONE);


        // The preference is set to false before the animation starts, so the tutorial shows only
        // once. Any exception here is swallowed, which leaves the tutorial layout as it was set
        // above.
        try {

        if (AppHelper.getPrefBoolean("showTutorial", true)) {
            AppHelper.putPrefBoolean("showTutorial", false);
            tutorialLayout.setOnClickListener(this);
            startTutorialAnimation();
        } else
            tutorialLayout.setVisibility(View.GONE);

        } catch (Exception e) {
        }
        } else if (pagerManager != getFragmentManager()) {
            pagerManager = getFragmentManager();
            tabBinder.bind(tabLayout, pager, this);
            tabBinder.attach();
        }

        return rootView;
    }


    /**
     * The finger stays hidden until the animation starts, then slides over 2000 ms from its
     * on-screen X to half the screen width. For example, on a 1080-pixel-wide screen it moves to
     * 540. Each end swaps the off image for the on image and restarts the animation after a 2000
     * ms delay.
     */
    public void startTutorialAnimation(){
        final ImageView finger = (ImageView) rootView.findViewById(R.id.liveTutorialFinger);
        final ImageView off = (ImageView) rootView.findViewById(R.id.liveTutorialOff);
        final ImageView on = (ImageView) rootView.findViewById(R.id.liveTutorialOn);

        tutorialLayout.setVisibility(View.VISIBLE);
        finger.setVisibility(View.GONE);

        int location[] = new int[2];

        finger.getLocationOnScreen(location);
        final int originX  = location[0];
        final int originY  = location[1];

        ObjectAnimator animator  = ObjectAnimator.ofFloat(finger, "translationX", originX, 0.5f*F24.getInstance().getScreenWidth() );

        animator.setDuration(2000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                finger.setVisibility(View.VISIBLE);
                off.setVisibility(View.VISIBLE);
                on.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator anim) {
                tutorialSeen = true;
                off.setVisibility(View.GONE);
                on.setVisibility(View.VISIBLE);
                // the finger animation repeats until the tutorial is dismissed
                anim.setStartDelay(2000);
                anim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

    }


    public void setupToolbar(){

        // Ordering value 0 shows the ordering button inactive, and any other value shows it
        // active, matching the state onClick stores back.
        int orderType = AppHelper.getPrefInt("OrderType",0);

        ClickableButton orderingTypeButton = ButtonManager.getInstance().registerButton(rootView, R.id.tbOrderingType,R.drawable.ico_nav_comp_24,R.drawable.ico_nav_chrono_24 , 0,this);
        if (orderType==0)
            orderingTypeButton.showInactive();
        else
            orderingTypeButton.showActive();

        ButtonManager.getInstance().registerLayout(rootView, R.id.tbOrderingTypeArea,  0,  0,  0, this);

        // The clear-favorites area is always hidden on this screen.
        RelativeLayout clearFavoritesArea  = (RelativeLayout) rootView.findViewById(R.id.tbClearFavortiesArea);
        clearFavoritesArea.setVisibility(View.GONE);

        // Both the events area and its button send clicks to onClick, which opens the events
        // screen.
        ButtonManager.getInstance().registerLayout(rootView, R.id.tbEventsArea,  0,  0,  0, this);
        ButtonManager.getInstance().registerButton(rootView, R.id.tbEvents, R.drawable.ico_nav_event_24 ,0, R.drawable.ico_nav_event_disabled_24, this);
        // A tap on the title opens the competitions filter (onClick).
        rootView.findViewById(R.id.tbMatchesViewTitle).setOnClickListener(this);
    }


    /**
     * The current tab must hold a DayMatchesFragment. The cast fails if the teams tab is current.
     */
    public void reloadSelectedMatches(){
        ((DayMatchesFragment)pageAdapter.getCurrentContent()).reloadMatches();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);


        // The app-wide isStopped flag makes this check run once while it stays set; it is marked
        // before the check. The dialog needs a session with a device, and appears only when the
        // device has notifications enabled but the system reports them off.
        F24 app = (F24) F24.getInstance();
        if (!app.isStopped()) {
            app.markStopped();

            if (AppContext.getInstance().getSession()!=null && AppContext.getInstance().getSession().device!=null){

                if (AppContext.getInstance().getSession().device.notifications_enabled &&
                        !NotificationManagerCompat.from(F24.getInstance().getApplicationContext()).areNotificationsEnabled()) {

                    String pushDisabled = AppHelper.getResourceString(R.string.profile_push_android_disabled);
                    MessageDialog dialog = MessageDialog.newInstance(pushDisabled, 103, R.string.dialog_ok, 0);
                    dialog.show(AppMenu.getInstance().getSupportFragmentManager(), "dialog");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000, the competitions filter, is handled; results for 1001 are ignored.
        if (resultCode==Activity.RESULT_OK){

            if (requestCode==1000){
                // reloadall stays false when there is no intent or no extra. The value then
                // becomes today's adapter reload flag, and the toggles are synced after that.
                boolean reloadall=false;
                if (data!=null)
                    reloadall = data.getBooleanExtra("competitionsFilterIsCustom", false);

                matchesToday.matchesAdapter.setReloadPending(reloadall);
                matchesToday.syncToggles(false);
            }

            }
    }


    @Override
    public void onReset() {
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onClick(View v) {
        // Only the ids registered in setupToolbar and onCreateView arrive here; other ids fall
        // through the switch unhandled.
        switch (v.getId()){

            case R.id.liveTutorial:
              // Taps before the first finger pass ends leave the tutorial visible, though the
              // preference is still stored as seen.
              if (tutorialSeen)
                    tutorialLayout.setVisibility(View.GONE);
              AppHelper.putPrefBoolean("showTutorial",false );
                break;

            case R.id.tbMatchesViewTitle:
                // The competitions filter opens only from the day 0 list, not from the teams tab.
                int index = pageAdapter.getCurrentContent() instanceof DayMatchesFragment ? ((DayMatchesFragment)pageAdapter.getCurrentContent()).day : -1;

                if (index==0) {
                     startActivityForResult(new Intent(getActivity(), CompetitionsFilterActivity.class),1000);
            }
                break;
            case R.id.tbOrderingType:
            case R.id.tbOrderingTypeArea:

                // reapplyState comes before onClick so the button's toggled state is what getState
                // returns and what is stored as OrderType.
                ClickableButton button = ButtonManager.getInstance().getButton(R.id.tbOrderingType);
                button.reapplyState();
                button.onClick();

                AppHelper.putPrefInt("OrderType",button.getState());
                break;

                case R.id.tbEventsArea:
                case R.id.tbEvents:
                // Request 1001 is started, but onActivityResult ignores its result.
                startActivityForResult(new Intent(getActivity(), MatchEventsActivity.class),1001);
                break;
        }
    }

    @Override
    public void onPositionChanged(int position) {

        // Only SENTINEL_NO_SELECTION acts here. It reloads the current tab, which must be a day
        // tab for the cast in reloadSelectedMatches, and then syncs today's toggles. The other
        // listed codes do nothing.
        if (position==ListScreenFragment.SENTINEL_NO_SELECTION){

            reloadSelectedMatches();
            matchesToday.syncToggles(false);

        }else if (position==ListScreenFragment.UNSET_POSITION){

        }
        else if (position==ListScreenFragment.SENTINEL_REFRESH){

        }
        else if (position==100){

        }
        else if (position==101){

        }
        else if (position==110){

        }
    }

    @Override
    public void onShow() {

        // Both day fragments are forwarded the show event when they exist, including the day -1
        // fragment that is not among the tabs.
        if (matchesAll!=null)
            matchesAll.onShow();

        if (matchesToday!=null)
            matchesToday.onShow();
    }

    @Override
    public void onHide() {

    }
}
