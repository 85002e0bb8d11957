/*
 * Shows one competition's screen: a header with back, favourite and push buttons and the
 * competition's country, name, colour and flag, above two inner tabs holding a FixturesFragment
 * and a StandingsFragment for the same id. onCreateView builds all of this on its first call and
 * caches rootView, so later calls return the same view. The child fragments get this fragment as
 * their callback, and onPositionChanged receives position values that are either header button ids
 * or 111, redrawing or disabling the matching button. onHide removes the registered header buttons
 * and passes the hide on to both tabs.
 */
package com.torravio.f24.euro.ui.competition;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.TorravioLibs.ui.container.GViewPager;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabPagerBinder;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.NotificationsManager;
import com.torravio.f24.euro.net.AppContext;

/**
 * Acts as the click listener for the header buttons and as the TabContent callback that the child
 * tabs signal through onPositionChanged.
 */
public class CompetitionFragment extends android.support.v4.app.Fragment implements View.OnClickListener, TabContent {
    /* Root View */
    View rootView = null;

    /* Competition Id */
    int competitionId;

    /* Buttons names */
    String favoriteTag, pushTag;

    /* Inner tabs */
    TabPagerBinder tabController;
    /**
     * Holds the two inner tab pages in the order they are added: index 0 is fixtures, index 1 is
     * standings.
     */
    TabManager tabManager;
    TabLayout tabLayout;

    GViewPager viewPager;

    FixturesFragment fixturesFragment;
    StandingsFragment standingsFragment;

    /**
     * @param competitionId The competition id
     * */
    public static CompetitionFragment newInstance(int competitionId) {
        // The id goes into the arguments under "competition", which onCreateView reads back with a
        // default of 0 when it first builds the view.
        CompetitionFragment p = new CompetitionFragment();
        Bundle b = new Bundle();
        b.putInt("competition",competitionId);
        p.setArguments(b);
        return p;
    }

    /**
     * @param competitionId The competition id
     * @param startAtTab The initial tab
     * */
    public static CompetitionFragment newInstanceAtStart(int competitionId, int startAtTab){
        // startAtTab is an index into the tabs as added in onCreateView; for example, 1 opens the
        // screen on standings.
        CompetitionFragment p = new CompetitionFragment();
        Bundle b = new Bundle();
        b.putInt("competition",competitionId);
        b.putInt("start",startAtTab);
        // Without "start", onCreateView falls back to 0, the first tab added.
        p.setArguments(b);
        return p;
    }

    @Override
    public void onClick(View view) {
        // The favourite and push branches only start a change; the buttons are redrawn later, when
        // onPositionChanged receives their ids.
        switch (view.getId()){
            case R.id.gBackArea: case R.id.gBack:
                // The back area and the back icon act the same: the app menu's current tab is
                // reloaded.
                AppMenu.getInstance().reloadCurrentTab();
                break;
            case R.id.cTbFavorite:
                // A competition that is not cached has no favourite state to change.
                CompetitionData competition = AppContext.getInstance().getCacheManager().getCompetition(competitionId);
                if (competition == null)
                    break;
                // Removing a favourite also sets this competition's notification mask to 0; adding
                // one only sets the flag and leaves notifications as they are.
                if(competition.isFavorite()) {
                    AppContext.getInstance().getStartManager().setCompetitionNotifications(competitionId, 0);
                    competition.setFavorite(false);
                } else {
                    competition.setFavorite(true);
                }
                break;
            case R.id.cTbPush:
                // Opens the notification settings for this competition; the push button redraws
                // once a position R.id.cTbPush comes back through onPositionChanged.
                NotificationsManager.openNotifications(getActivity(), competitionId, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // The position carries a signal rather than a page: a view id means redraw that button
        // from current state, and 111 means disable the push button.
        switch (position) {
            /**
             * Push disabled
             * */
            case 111:
                // FixturesAdapter.onLoading sends 111 while id 29 for this competition is loading,
                // so the push button stays disabled until a later R.id.cTbPush position redraws
                // it.
                ClickableButton pushCtb = ButtonManager.getInstance().getButton(pushTag + R.id.cTbPush);
                pushCtb.disable();
                break;
            /**
             * Favorite
             * */
            case R.id.cTbFavorite:
                // The state is read from the cache on each call; a competition missing from the
                // cache is drawn as not favourite.
                CompetitionData competition = AppContext.getInstance().getCacheManager().getCompetition(competitionId);
                ClickableButton cTbFavorite = ButtonManager.getInstance().getButton(favoriteTag + R.id.cTbFavorite);
                if(competition != null && competition.isFavorite())
                    cTbFavorite.showActive();
                else
                    cTbFavorite.showInactive();
                break;
            /**
             * Push
             * */
            case R.id.cTbPush:
                ClickableButton cTbPush = ButtonManager.getInstance().getButton(pushTag + R.id.cTbPush);
                // The push state comes from the start manager, not from the competition record, so
                // it is correct even when the competition is not cached.
                if (AppContext.getInstance().getStartManager().hasCompetitionNotifications(competitionId))
                    cTbPush.showActive();
                else
                    cTbPush.showInactive();
                break;
            /** Default */
            default:
                break;
        }
    }

    @Override
    public void onHide() {
        //Destroy X button
        ButtonManager.getInstance().removeButton(R.id.gBack);

        //Destroy buttons
        ButtonManager.getInstance().removeButton(favoriteTag + R.id.cTbFavorite);
        // Each button is looked up by its tag with the view id appended as decimal text, matching
        // the keys used in onPositionChanged.
        ButtonManager.getInstance().removeButton(pushTag + R.id.cTbPush);

        // The tabs are null until onCreateView first runs, so a hide before that only removes the
        // buttons.
        if (fixturesFragment!=null) {
            fixturesFragment.onHide();
        }
        if (standingsFragment!=null) {
            standingsFragment.onHide();
        }
    }

    @Override
    public void onShow() {
        //Nothing, so far
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is built once and kept; a fragment shown again keeps its buttons, tags and tabs
        // from the first build.
        if (rootView == null) {
            // An id of 0 results when the fragment was created without the "competition" argument.
            competitionId = getArguments().getInt("competition", 0);
            int startMode = getArguments().getInt("start", 0);
            CompetitionData competition = AppContext.getInstance().getCacheManager().getCompetition(competitionId);
            // A missing competition is only printed; the header then stays without its data, and
            // the tabs still load by the id.
            if (competition==null) {
                System.out.print("c");
            }

            //Fixtures
            if (fixturesFragment == null) {
                // The child fragments exist before the view so the tab manager below can add them;
                // setCallback lets them report positions back to this fragment.
                fixturesFragment = FixturesFragment.newInstance(competitionId);
                fixturesFragment.setCallback(this);
            }

            //Standings
            if (standingsFragment == null) {
                standingsFragment = StandingsFragment.newInstance(competitionId);
                standingsFragment.setCallback(this);
            }

            //Only once
            rootView = inflater.inflate(R.layout.competition_view, null, false);

            //Setup Header area
            ButtonManager.getInstance().registerLayout(rootView, R.id.gBackArea, 0, 0, 0, this);
            ButtonManager.getInstance().registerButton(rootView, R.id.gBack, 0, 0, 0, this);
            //Adds the favorite button
            favoriteTag = "comp_fav_" + System.currentTimeMillis()/1000;
            // The tag combines a fixed prefix with the current time in whole seconds, so each
            // build of the header gets its own key for getButton and removeButton.
            ClickableButton cTbFavorite = ButtonManager.getInstance().registerButton(
                    rootView,
                    favoriteTag,
                    R.id.cTbFavorite,
                    R.drawable.ico_nav_fav_on_24,
                    R.drawable.ico_nav_fav_off_24,
                    R.drawable.ico_nav_fav_off_24,
                    this
                    );

            // Sets the first look of the favourite button; later changes come only through
            // onPositionChanged.
            if(competition != null && competition.isFavorite()) {
                cTbFavorite.showActive();
            } else {
                cTbFavorite.showInactive();
            }

            //Adds the push button
            pushTag = "comp_push_" + System.currentTimeMillis()/1000;

            // The third drawable is the disabled look of the push button, used when position 111
            // arrives.
            ClickableButton cTbPush = ButtonManager.getInstance().registerButton(
                    rootView,
                    pushTag,
                    R.id.cTbPush,
                    R.drawable.ico_nav_notify_on_24,
                    R.drawable.ico_nav_notify_off_24,
                    R.drawable.ico_nav_notify_disabled,
                    this
            );
            // The push button's first look comes from the start manager, as in the R.id.cTbPush
            // case of onPositionChanged.
            if (AppContext.getInstance().getStartManager().hasCompetitionNotifications(competitionId))
                cTbPush.showActive();
            else
                cTbPush.showInactive();

            //Competition data
            SimpleDraweeView countryFlag = (SimpleDraweeView)rootView.findViewById(R.id.countryFlag);
            TextView txtCountryName = (TextView)rootView.findViewById(R.id.cTbCountryName);
            TextView txtCompName = (TextView)rootView.findViewById(R.id.cCompetitionName);
            // Without cached data the country name, competition name, colour and flag keep the
            // layout's defaults.
            if (competition != null) {
                txtCountryName.setText(competition.country.name);
                txtCompName.setText(competition.name);

                //Competition color
                View compColor = rootView.findViewById(R.id.competitionColorSeparator);
                int color = competition.getCompetitionColor();
                // A colour of 0 is skipped, so the separator keeps the colour set in the layout.
                if(color != 0)
                    compColor.setBackgroundColor(color);

                // The flag is set only when a flag string exists; Uri.parse turns it into the
                // image source.
                if (competition.country.getFlag()!=null) {
                    countryFlag.setImageURI(Uri.parse(competition.country.getFlag()));
                }
            }

            //Create the tab layout
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            viewPager = (GViewPager) rootView.findViewById(R.id.pagerMain);
            //Disable pager
            viewPager.setPagingEnabled(false);

            //Create tabController
            tabController = new TabPagerBinder();
            //Bind tabs and pager
            tabController.bind(tabLayout, viewPager, this);
            // Binding comes before the tab manager is set, and attach runs last, after both tabs
            // are added and the start index is chosen.
            tabController.setTitle("com.torravio.f24.euro");
            { //Populate
                //The tab manager
                tabManager = new TabManager();
                //Add pages
                tabManager.setDefaultLayout(R.layout.explore_tab_layout);
                // Fixtures is added first and standings second, which fixes the meaning of the
                // "start" argument: 0 for fixtures, 1 for standings.
                tabManager.addTab(
                        fixturesFragment,
                        R.layout.explore_tab_layout,
                        R.string.competition_tab_fixtures);
                tabManager.addTab(
                    standingsFragment,
                    R.layout.explore_tab_layout,
                    R.string.competition_tab_standings);

                // startMode comes straight from the arguments and is not checked against the two
                // added tabs.
                tabManager.setCurrentIndex(startMode);

                //Update with the new one
                tabController.setTabManager(tabManager);
            }

            //Attach the tabs
            tabController.attach();
        }

        // On every call after the first, only this cached view is returned.
        return rootView;
    }
}
