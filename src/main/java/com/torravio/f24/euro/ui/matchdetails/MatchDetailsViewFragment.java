/*
 * Shows the header of a match-details screen (title, teams, competition, score, period and a
 * pre-match countdown) above a tab pager whose only tab is a MatchDetailsFragment. setMatch must
 * run before onCreateView, because it creates the details fragment and onCreateView builds nothing
 * while that fragment is null. The view is inflated once and cached in rootView. refreshHeader
 * sets the title and the favorite and notification toggles, populateViews fills the team, score
 * and period views, and onPositionChanged triggers those refreshes for sentinel positions. onHide
 * releases the registered buttons, the countdown and the AppBootstrap subscription taken in
 * onCreateView.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.app.AppBootstrap;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ClickableButton;
import com.torravio.f24.euro.TorravioLibs.ui.MessageDialog;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabManager;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabPagerBinder;
import com.torravio.f24.euro.TorravioLibs.ui.list.ListScreenFragment;
import com.torravio.f24.euro.TorravioLibs.ui.model.ViewItem;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.data.NotificationsManager;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.competition.CompetitionFragment;
import com.torravio.f24.euro.ui.team.TeamViewFragment;
import com.torravio.f24.euro.helpers.AppHelper;

public class MatchDetailsViewFragment extends Fragment
                                  implements View.OnClickListener,
                                  AppBootstrap.Callback, TabContent {

    /**
     * The match whose header is shown; setMatch assigns it and every refresh reads it, so it must
     * be set before onCreateView.
     */
    MatchData match;
    /**
     * refreshHeader creates this on its first call and keeps it, so later refreshes only switch
     * its active state.
     */
    ClickableButton favoriteToggle = null;
    View rootView;

    MatchDetailsFragment detailsFragment;
    boolean isActive = true;
    /**
     * Set when onPositionChanged first sees the match playing, so that path calls onLiveStarted at
     * most once per fragment.
     */
    boolean liveStarted = false;

    TextView resultView;
    TextView periodView;

    /**
     * Shows the past-result label or, before kick-off, the countdown text written by
     * countDownTimer.
     */
    TextView fullPeriodView;

    ClickableButton pushToggle;

    Handler handler;

    /**
     * Creates a fresh details fragment for the match id and registers this fragment as its
     * callback. Calling it after onCreateView does not rebuild the tabs, because rootView is
     * already set.
     */
    public void setMatch(MatchData match) {
        this.match = match;
        detailsFragment = MatchDetailsFragment.newInstance(match.id);
        detailsFragment.setCallback(this);
    }

    public MatchDetailsViewFragment() {

    }

    /**
     * Tags built from the match id and the current epoch seconds; onHide uses them to remove the
     * favorite and push buttons from ButtonManager.
     */
    String tagPrefix, pushTag;

    /**
     * Starting a new countdown cancels the previous one first, and onHide cancels it when the
     * screen is hidden.
     */
    CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view only on the first call that finds a details fragment. Later calls return
        // the cached rootView, and without a details fragment the method returns null.
        if (rootView == null && detailsFragment != null) {
            detailsFragment.setCallback(this);
            rootView = inflater.inflate(R.layout.match_details_view, null, false);

            // The header is filled before the tabs are bound: refreshHeader(true) registers the
            // back and competition click targets, and populateViews(true) also loads the team
            // flags.
            refreshHeader(true);
            populateViews(true);

            tabLayout = (TabLayout) rootView.findViewById(R.id.mdTabs);
            pager = (ViewPager) rootView.findViewById(R.id.mdPager);
            tabPages = new TabManager();

            // The binder links the TabLayout and ViewPager; the TabManager gets its overview tab
            // and current index before it is handed to the binder and attach runs.
            tabController = new TabPagerBinder();
            tabController.bind(tabLayout, pager, this);

            tabController.setTitle("com.torravio.f24.euro");

            // The default layout takes the tab layout resource, and it must be set before addTabWithDefaultLayout
            // creates the tab.
            tabPages.setDefaultLayout(R.layout.match_details_tab_layout);
            tabPages.addTabWithDefaultLayout(detailsFragment, R.string.match_details_tab_overview);

            tabPages.setCurrentIndex(0);

            tabController.setTabManager(tabPages);
            tabController.attach();

            // Paired with unsubscribe in onHide; this subscription is how onInitialized reaches
            // the fragment.
            AppBootstrap.getInstance().addCallback(this);
        }

        return rootView;
    }

    TabPagerBinder tabController;
    TabManager tabPages;

    ViewPager pager;
    TabLayout tabLayout;

    /**
     * Needs rootView, so it may only run after onCreateView has inflated it. firstTime guards
     * registrations that must happen once, while the two toggles are created on whichever call
     * first finds them null.
     */
    public void refreshHeader(final boolean firstTime) {
        TextView title = (TextView) rootView.findViewById(R.id.mdTitle);
        // A scheduled match gets the prematch title, a playing match the live title, and any other
        // state the info title.
        if (match.isScheduled()) {
            title.setText(R.string.match_details_title_prematch);
        } else if (match.isPlaying()) {
            title.setText(R.string.match_details_title_live);
        } else {
            title.setText(R.string.match_details_title_info);
        }

        if (firstTime) {
            ButtonManager.getInstance().registerLayout(rootView, R.id.mdBackArea, 0, 0, 0, this);
            ButtonManager.getInstance().registerButton(rootView, R.id.mdBack, 0, 0, 0, this);
        }

        if (pushToggle == null) {
            // Example: match id 42 at epoch second 1000 gives "matchn_42_1000"; onHide removes
            // pushTag joined with the mdPush id.
            pushTag = "matchn_" + match.id + "_" + (System.currentTimeMillis() / 1000);
            ButtonManager.getInstance().registerLayout(rootView, R.id.mdPushArea, 0, 0, 0, this);

            // The three drawables are the active, inactive and disabled icons; the favorite toggle
            // passes 0 for the disabled icon, and it is never disabled in this class.
            pushToggle = ButtonManager.getInstance()
                    .registerButton(rootView, pushTag, R.id.mdPush, R.drawable.ico_nav_notify_on_24, R.drawable.ico_nav_notify_off_24, R.drawable.ico_nav_notify_disabled, this);
        }

        if (favoriteToggle == null) {
            // Removed in onHide under tagPrefix plus the id of mdFavorite.
            tagPrefix = "matchf_" + match.id + "_" + (System.currentTimeMillis() / 1000);
            ButtonManager.getInstance().registerLayout(rootView, R.id.mdFavoriteArea, 0, 0, 0, this);

            favoriteToggle = ButtonManager.getInstance()
                    .registerButton(rootView, tagPrefix, R.id.mdFavorite, R.drawable.ico_nav_fav_on_24, R.drawable.ico_nav_fav_off_24, 0, this);
        }
        if (match.isFavorite()) {
            favoriteToggle.showActive();
        } else {
            favoriteToggle.showInactive();
        }

        // The notification mask picks the push state: above zero shows active, exactly zero
        // disables the toggle, and a negative value shows inactive. For example, mask 3 gives
        // active and -1 gives inactive. onPositionChanged repeats this mapping for position 112.
        int matchNotifications = AppContext.getInstance().getStartManager().resolveMatchMask(match);
        if (matchNotifications > 0) {
            pushToggle.showActive();
        } else if (matchNotifications == 0) {
            pushToggle.disable();
        } else {
            pushToggle.showInactive();
        }

        if (firstTime) {
            RelativeLayout competition = (RelativeLayout) rootView.findViewById(R.id.mdCompetitionInfo);
            competition.setOnClickListener(this);
        }
    }

    /**
     * lazyLoad only controls whether the team flag images are loaded again; texts, favorite icons,
     * aggregate, extra info, score and period are reset on every call. Needs rootView and match.
     */
    public void populateViews(boolean lazyLoad) {
        ((RelativeLayout) rootView.findViewById(R.id.homeTeamSelection)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.homeGuestSelection)).setOnClickListener(this);

        TextView competition = (TextView) rootView.findViewById(R.id.mdCompetitionName);

        TextView teamHome = (TextView) rootView.findViewById(R.id.mdTeamHome);
        TextView teamHomeCountry = (TextView) rootView.findViewById(R.id.mdTeamHomeCountry);
        SimpleDraweeView homeFlag = (SimpleDraweeView) rootView.findViewById(R.id.mdTeamHomeFlag);

        TextView teamGuest = (TextView) rootView.findViewById(R.id.mdTeamGuest);
        TextView teamGuestCountry = (TextView) rootView.findViewById(R.id.mdTeamGuestCountry);
        SimpleDraweeView guestFlag = (SimpleDraweeView) rootView.findViewById(R.id.mdTeamGuestFlag);

        resultView = (TextView) rootView.findViewById(R.id.mdResult);
        periodView = (TextView) rootView.findViewById(R.id.mdPeriod);

        fullPeriodView = (TextView) rootView.findViewById(R.id.mdFullPeriod);

        TextView aggregate = (TextView) rootView.findViewById(R.id.mdAggregate);
        TextView mdExtraInfo = (TextView) rootView.findViewById(R.id.mdExtraInfo);

        ImageView homeFav = (ImageView) rootView.findViewById(R.id.mdTeamHomeFav);
        ImageView guestFav = (ImageView) rootView.findViewById(R.id.mdTeamGuestFav);

        SimpleDraweeView country = (SimpleDraweeView) rootView.findViewById(R.id.countryFlag);


        // The competition line is "<country> - <competition>", plus ", <league>" when the league's
        // display name differs. For example, country X, competition Cup and league Group A give "X
        // - Cup, Group A", and a league named Cup gives "X - Cup". The flag is only set when one
        // exists, so otherwise the previous image stays.
        if (match.competition != null) {
            String subTitle = " - " + match.competition.name;
            if (match.league != null && !match.league.dname.equals(match.competition.name)) {
                subTitle = subTitle + ", " + match.league.dname;
            }
            competition.setText(match.competition.country.name + subTitle);

            if (match.competition.country.getFlag() != null) {
                country.setImageURI(Uri.parse(match.competition.country.getFlag()));
            }
        } else {
            competition.setText("");
        }

        if (match.teamHome != null) {
            teamHome.setText(match.teamHome.fitName);
            if (match.teamHome.country_id != null) {
                // The country name comes from the shared country loader by the team's country id;
                // without an id the text is cleared.
                teamHomeCountry.setText(AppContext.getInstance().getCountryLoader().getCountry(match.teamHome.country_id).name);
            } else {
                teamHomeCountry.setText("");
            }

            // The icon is switched on every call so a changed favorite state appears after a
            // refresh.
            if (match.teamHome.isFavorite()) {
                homeFav.setBackgroundResource(R.drawable.ico_row_fav_on_20);
            } else {
                homeFav.setBackgroundResource(R.drawable.ico_row_fav_off_20);
            }

            // only for flag refresh
            if (lazyLoad && match.teamHome.getFlag() != null) {
                AppHelper.loadProcessedImage(homeFlag, match.teamHome.getFlag(), getContext());
            }
        }

        if (match.teamGuest != null) {
            teamGuest.setText(match.teamGuest.fitName);
            if (match.teamGuest.country_id != null) {
                teamGuestCountry.setText(AppContext.getInstance().getCountryLoader().getCountry(match.teamGuest.country_id).name);
            } else {
                teamGuestCountry.setText("");
            }

            if (match.teamGuest.isFavorite()) {
                guestFav.setBackgroundResource(R.drawable.ico_row_fav_on_20);
            } else {
                guestFav.setBackgroundResource(R.drawable.ico_row_fav_off_20);
            }

            // only for flag refresh
            if (lazyLoad && match.teamGuest.getFlag() != null) {
                AppHelper.loadProcessedImage(guestFlag, match.teamGuest.getFlag(), getContext());
            }
        }

        String aggregateText = match.getAggregateText();

        if (aggregateText != null) {
            aggregate.setText(aggregateText);
            aggregate.setVisibility(View.VISIBLE);
        } else {
            aggregate.setVisibility(View.GONE);
        }

        if (match.info_en != null) {
            mdExtraInfo.setText(match.info_en);
            mdExtraInfo.setVisibility(View.VISIBLE);
        } else {
            mdExtraInfo.setVisibility(View.GONE);
        }

        // setting home, guest score
        {
            // These ViewItems carry more than labels: viewType is a color resource, sortOrder a
            // View visibility constant and flags a background resource.
            ViewItem resultDetail = match.getResultDetail();
            ViewItem statusDetails = match.getStatusDetails();

            ViewItem pastResult = match.getPastResult();

            resultView.setText(resultDetail.label);

            periodView.setText(statusDetails.label);
            periodView.setTextColor(getResources().getColor(statusDetails.viewType));
            periodView.setVisibility(statusDetails.sortOrder);
            periodView.setBackgroundResource(statusDetails.flags);

            fullPeriodView.setTextColor(TorravioApp.peekInstance().resources.getColor(pastResult.viewType));

            // updatedAt selects the period text. Null shows the past-result label and zero or less
            // shows the starting-soon string. A positive value starts a countdown lasting that
            // many milliseconds, with one tick per second.
            if (pastResult.updatedAt == null) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                fullPeriodView.setText(pastResult.label);
            } else if (pastResult.updatedAt <= 0){
                fullPeriodView.setText(R.string.matches_starting_soon);
            } else {
                final TextView fullPeriodText = fullPeriodView;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(pastResult.updatedAt,  1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick shows the seconds left until start_date, measured against the
                        // current epoch seconds; for example, a start_date 90 seconds ahead
                        // formats 90. millisUntilFinished is not used, so the text follows the
                        // clock rather than the timer's own count.
                        fullPeriodText.setText(
                                AppHelper.formatDuration(match.start_date - (System.currentTimeMillis() / 1000)));
                    }

                    @Override
                    public void onFinish() {
                        // When the timer runs out, the text becomes the same starting-soon string
                        // as the non-positive case.
                        fullPeriodText.setText(R.string.matches_starting_soon);
                    }
                };
                countDownTimer.start();
            }
        }
    }

    void onLiveStarted() {

    }

    @Override
    public void onShow() {
        // Forwards the show event to the details fragment.
        detailsFragment.onShow();
    }

    @Override
    public void onPositionChanged(int position) {
        // Positions act as commands. SENTINEL_NO_SELECTION only refreshes the header.
        // SENTINEL_HIDDEN refreshes the team views without reloading flags, then the header, and
        // triggers onLiveStarted the first time the match is seen playing. 111 disables the push
        // toggle, and 112 re-resolves the notification mask.
        if (position == ListScreenFragment.SENTINEL_NO_SELECTION) {
            refreshHeader(false);
        } else if (position == ListScreenFragment.SENTINEL_HIDDEN) {
            populateViews(false);

            refreshHeader(false);
            if (!liveStarted && match != null && match.isPlaying()) {
                liveStarted = true;
                onLiveStarted();
            }
        } else if (position == 111) {
            pushToggle.disable();
        } else if (position == 112) {
            int matchNotifications = AppContext.getInstance().getStartManager().resolveMatchMask(match);
            if (matchNotifications > 0) {
                pushToggle.showActive();
            } else if (matchNotifications == 0) {
                pushToggle.disable();
            } else {
                pushToggle.showInactive();
            }
        }
    }

    /**
     * Releases the header buttons, the adapter, the pending handler messages and the countdown.
     * After this, detailsFragment is null.
     */
    @Override
    public void onHide() {
        ButtonManager.getInstance().removeButton(R.id.mdBack);
        ButtonManager.getInstance().removeButton(tagPrefix + R.id.mdFavorite);
        ButtonManager.getInstance().removeButton(pushTag + R.id.mdPush);

        if (detailsFragment != null) {
            detailsFragment.onHide();
        }
        detailsFragment = null;

        if (handler != null) {
            handler.removeMessages(0);
        }
        handler = null;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ends the subscription taken in onCreateView.
        AppBootstrap.getInstance().unsubscribe(this);
    }

    @Override
    public void onClick(View v) {
        // Back and each toggle react to both the icon and its surrounding area, so each pair of
        // ids shares one branch.
        switch (v.getId()) {
            case R.id.mdBackArea:
            case R.id.mdBack:
                AppMenu.getInstance().reloadCurrentTab();
                break;
            case R.id.mdFavoriteArea:
            case R.id.mdFavorite:
                // State 1 is handled as the favorite state. Unfavoriting clears the match's
                // notification mask to 0; when setFavorite(false) returns false, the match stays a
                // favorite and a message dialog is shown instead.
                if (favoriteToggle.getState() == 1) {
                    if (match.setFavorite(false)) {
                        AppContext.getInstance().getStartManager().setMatchNotifications(match.id, 0);
                        favoriteToggle.reapplyState();
                    } else {
                        // A dialog already shown under the tag "dialog" is removed in the same
                        // transaction, so only one is on screen; adding the transaction to the
                        // back stack lets Back dismiss the dialog.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        // Create and show the dialog.
                        MessageDialog newFragment = MessageDialog.newInstance(
                                R.string.match_favorite_is_team_or_comp);
                        newFragment.show(ft, "dialog");
                    }

                } else {
                    if (match.setFavorite(true)) {

                        // Favoriting stores the notification mask that getItemMask gives for this
                        // match id; when setFavorite(true) returns false, nothing else changes.
                        AppContext.getInstance().getStartManager()
                                .setMatchNotifications(match.id,
                                        AppContext.getInstance().getStartManager().getItemMask(0, match.id, true));

                        favoriteToggle.reapplyState();
                    }
                }
                break;
            case R.id.mdPushArea:
            case R.id.mdPush:
                // Opens the notification settings for this match id.
                NotificationsManager.openNotifications(getActivity(), match.id, 0);
                break;

            case R.id.mdCompetitionInfo:
                ButtonManager.getInstance().getButton(v.getId());

                // The competition screen is pushed onto the tab manager's content stack and shown
                // in frame_container with a back-stack entry, so Back returns to this match;
                // without a competition the tap does nothing.
                if (match.competition != null) {
                    CompetitionFragment competitionFragment = CompetitionFragment.newInstance(match.competition.id);

                    TabManager.peekInstance().pushContent(competitionFragment);

                    getFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, competitionFragment).addToBackStack("").commit();
                }
                break;

            case R.id.homeTeamSelection:
                ButtonManager.getInstance().getButton(v.getId());


                // The team id comes from match.home, not from the teamHome object used for the
                // displayed name.
                TeamViewFragment homeTeamFragment = TeamViewFragment.newInstance(match.home.team_id);

                TabManager.peekInstance().pushContent(homeTeamFragment);

                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, homeTeamFragment).addToBackStack("").commit();

                break;

            case R.id.homeGuestSelection:
                ButtonManager.getInstance().getButton(v.getId());


                // Likewise the guest id comes from match.guest rather than teamGuest.
                TeamViewFragment guestTeamFragment = TeamViewFragment.newInstance(match.guest.team_id);

                TabManager.peekInstance().pushContent(guestTeamFragment);

                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, guestTeamFragment).addToBackStack("").commit();

                break;
        }
    }

    @Override
    public void onInitialized() {
        // Bootstrap completion calls the same hook that onPositionChanged uses when it first sees
        // the match playing.
        onLiveStarted();
    }

    @Override
    public void onReset() {
    }
}
