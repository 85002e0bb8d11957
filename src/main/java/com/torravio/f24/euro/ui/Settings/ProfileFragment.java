/*
 * Lets the user change app settings and reach support actions from one view, which is built once
 * and reused. onCreateView inflates the layout, fills each switch from stored preferences, and
 * wires clicks to onClick. The push switch goes through the start manager rather than straight to
 * preferences. StatusMessageHandler, registered with the API client under "Settings", shows a
 * spinner while a request runs, then resyncs the switch and the system-permission warning. onShow
 * and onHide add and remove that subscription by name, and onInitialized resyncs after app
 * bootstrap.
 */
package com.torravio.f24.euro.ui.Settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.app.AppBootstrap;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.app.events.Subscriber;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.Notifications.NotificationActivity;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;

/**
 * Acts as its own click listener for every tappable row, and as a bootstrap callback and tab page
 * so the hosting container can drive onInitialized, onShow and onHide.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, AppBootstrap.Callback, TabContent {
    // Main View
    View profileView;
    /**
     * Push-enable switch, kept as a field because the status handler and onInitialized rewrite its
     * checked state and visibility after creation.
     */
    SwitchCompat notificationsToggle;
    /**
     * Warning shown only when push is on in the app but blocked by the system; tapping it opens
     * the app's system settings.
     */
    TextView pushErrorText;
    ProgressBar progressBar;
    /**
     * Stays null until onCreateView runs, which is what onShow tests before re-subscribing.
     */
    StatusMessageHandler messageHandler;

    /**
     * Opens the system application-details screen for this package, where the user can re-enable
     * blocked notifications.
     */
    private void openAppSettings() {

        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        i.setData(Uri.fromParts("package", (F24.peekInstance()).getPackageName(), null));
        startActivity(i);
    }

    /**
     * Hides the warning first, then shows it only in the mismatch case, so each call fully
     * recomputes it. An exception leaves it hidden and is only logged.
     */
    private void updatePushStatus() {
        pushErrorText.setVisibility(View.GONE);

        try {
            // Reads the same preference slot (index 3) that refreshNotificationToggle binds to the
            // switch.
            boolean enabledOnApp = AppHelper.getPrefBoolean(AppConstants.SettingKeys.settingKeys[3], AppConstants.SettingKeys.settingDefaults[3]);
            boolean enabledOnSys = NotificationManagerCompat.from(this.getContext()).areNotificationsEnabled();

            if (enabledOnApp && !enabledOnSys) {
                pushErrorText.setVisibility(View.VISIBLE);
                // The click listener is attached only when the warning is visible, so onClick sees
                // this id only in the mismatch state.
                pushErrorText.setOnClickListener(this);
            }
        } catch (Exception e) {
            AppHelper.logDebug("********************* CHECK PUSH SERVICE ERROR " + e.getMessage());
        }
    }

    private void refreshNotificationToggle() {
        bindToggle(notificationsToggle, 3);
    }

    /**
     * Copies a stored boolean into the switch and returns it. If the switch already has a change
     * listener and the state differs, CompoundButton fires that listener as well.
     */
    private boolean bindToggle(SwitchCompat toggle, final int settingId) {
        boolean enabled = AppHelper.getPrefBoolean(AppConstants.SettingKeys.settingKeys[settingId], AppConstants.SettingKeys.settingDefaults[settingId]);
        toggle.setChecked(enabled);
        return enabled;
    }

    private void savePreference(int settingId, boolean newValue) {
        AppHelper.putPrefBoolean(AppConstants.SettingKeys.settingKeys[settingId], newValue);
    }

    /**
     * Binds before attaching the listener, so the initial setChecked does not write the value back
     * to preferences.
     */
    private boolean setupMatchToggle(int switchId, final int settingId) {
        SwitchCompat toggle = (SwitchCompat) profileView.findViewById(switchId);

        boolean enabled = bindToggle(toggle, settingId);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    savePreference(settingId, true);
                else savePreference(settingId, false);
            }
        });

        return enabled;
    }

    /**
     * Fills the placeholders in the subject template; for example "$OS$" becomes "23" on API level
     * 23. The send intent goes through a chooser so the user picks the mail app.
     */
    private void sendContactEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String subject = AppHelper.getResourceString(R.string.contact_subject)
                .replace("$OS$", String.valueOf(Build.VERSION.SDK_INT))
                .replace("$VER$", TorravioApp.packageInfo.versionName)
                .replace("$ID$", AppContext.getInstance().getUser().getId());
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@app.example" });
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        i.putExtra(android.content.Intent.EXTRA_TEXT, AppHelper.getResourceString(R.string.contact_body));
        startActivity(Intent.createChooser(i, AppHelper.getResourceString(R.string.contact_title)));
    }

    /**
     * Tries the store app's market scheme first and falls back to the web listing when no activity
     * handles it. A failure of the fallback is not caught.
     */
    private void openStoreListing() {
        String appPackageName = F24.peekInstance().getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Opens NotificationActivity flagged with settingsMatch, and type and id set to zero.
     */
    private void openNotificationsSettings() {
        Intent i = new Intent(getActivity(), NotificationActivity.class);
        i.putExtra("settingsMatch", true);
        i.putExtra("type", 0);
        i.putExtra("id", 0);
        getActivity().startActivity(i);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so a later call (for example after the fragment's view is recreated)
        // returns the same tree without rewiring listeners or subscribing again.
        if (profileView == null) {

            // Inflated with no parent, so the root's layout_ parameters are not resolved against
            // the container.
            profileView = inflater.inflate(R.layout.profile_view, null, false);


            TextView version = (TextView) profileView.findViewById(R.id.tbVersion);
            version.setText("v " + TorravioApp.packageInfo.versionName);

            LinearLayout contactUs = (LinearLayout) profileView.findViewById(R.id.profileContactUs);
            contactUs.setOnClickListener(this);

            LinearLayout review = (LinearLayout) profileView.findViewById(R.id.profileReview);
            review.setOnClickListener(this);

            LinearLayout helpBttn = (LinearLayout) profileView.findViewById(R.id.profileHelp);
            // Hiding the row when there is no help value also guards onClick, which calls help()
            // without a null check.
            if (AppContext.getInstance().getApplicationInfo() == null || AppContext.getInstance().getApplicationInfo().help() == null)
                helpBttn.setVisibility(View.GONE);
            else helpBttn.setOnClickListener(this);

            LinearLayout notificationsMatchDetail = (LinearLayout) profileView.findViewById(R.id.profileSettingsNotificationsMatchDefault);
            notificationsMatchDetail.setOnClickListener(this);

            LinearLayout soundsButton = (LinearLayout) profileView.findViewById(R.id.profileSettingsSounds);
            soundsButton.setOnClickListener(this);

            pushErrorText = (TextView) profileView.findViewById(R.id.profile_push_android_error);

            this.progressBar = (ProgressBar) profileView.findViewById(R.id.profileSettingsNotificationsEnabledProgress);
            // The spinner appears only while the status handler reports loading.
            progressBar.setVisibility(View.GONE);

            updatePushStatus();

            this.notificationsToggle = (SwitchCompat) profileView.findViewById(R.id.profileSettingsNotificationsEnabledToggle);
            // Set before the listener below is attached, so the initial state does not trigger
            // enablePush or disablePush.
            refreshNotificationToggle();

            this.notificationsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // If enabling fails, the switch is unchecked again. That re-enters this
                        // listener with false, which calls disablePush, and then updatePushStatus
                        // runs for both calls.
                        if (!AppContext.getInstance().getStartManager().enablePush()) {
                            notificationsToggle.setChecked(false);
                        }
                    } else {
                        AppContext.getInstance().getStartManager().disablePush();
                    }
                    updatePushStatus();
                }
            });

            SwitchCompat autoSleepToggle = (SwitchCompat) profileView.findViewById(R.id.profileSettingsAutoSleep);
            // The auto-sleep preference and the screen keep-on flag are updated together, so the
            // two stay in sync on every change.
            bindToggle(autoSleepToggle, AppConstants.SettingKeys.SETTING_AUTO_SLEEP);
            autoSleepToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        savePreference(AppConstants.SettingKeys.SETTING_AUTO_SLEEP, true);
                        AppHelper.setKeepScreenOn(true);
                    } else {
                        savePreference(AppConstants.SettingKeys.SETTING_AUTO_SLEEP, false);
                        AppHelper.setKeepScreenOn(false);
                    }
                }
            });


            // Each call links one switch to a settings index; the switch writes its own preference
            // whenever it changes.
            this.setupMatchToggle(R.id.profileSettingsMatchesSilent, 0);
            this.setupMatchToggle(R.id.profileSettingsMatchesVibrate, 1);
            this.setupMatchToggle(R.id.profileSettingsMatchesSound, 6);
            this.setupMatchToggle(R.id.profileSettingsNotificationSilent, 7);
            this.setupMatchToggle(R.id.profileSettingsNotificationsVibrate, 8);


            messageHandler = new StatusMessageHandler(getActivity());
            // Only status codes 24 and 25 are accepted by this handler.
            messageHandler.addFilter(24);
            messageHandler.addFilter(25);
            // Subscribed under "Settings", the same name onHide uses to unsubscribe and onShow
            // to subscribe again.
            AppContext.getInstance().getApiClient().addListener("Settings", messageHandler);

            // Lets onInitialized resync the switch and warning after the user returns from the
            // system settings.
            AppBootstrap.getInstance().addCallback(this);
        }

        return profileView;
    }

    /**
     * Receives API status events for the "Settings" subscription and mirrors the request state in
     * the push switch area.
     */
    public class StatusMessageHandler extends Subscriber {
        Activity activity;

        public StatusMessageHandler(Activity parent) {
            activity = parent;
        }

        @Override
        public void onEvent(final MsgStatus status, Notification notification, int badgeCount, String other) {
            AppHelper.logDebug("MESSAGE_RECEIVED 'Settings' ==> [ProfileActivity] " + status.toString() + " -> " + System.currentTimeMillis());

            // views may only be touched on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        case NTFY_MSG_STATUS_API_LOADING:
                            progressBar.setVisibility(View.VISIBLE);
                            notificationsToggle.setVisibility(View.GONE);
                            break;

                        case NTFY_MSG_STATUS_API_ERROR:
                        // Error and success are handled alike: the spinner goes away and the
                        // switch and warning are reread from stored state, whatever the request
                        // outcome was.
                        case NTFY_MSG_STATUS_API_SUCCESS:
                            progressBar.setVisibility(View.GONE);
                            notificationsToggle.setVisibility(View.VISIBLE);
                            refreshNotificationToggle();
                            updatePushStatus();

                            break;
                        default:
                            break;

                    }
                }
            });

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.profile_push_android_error:
                openAppSettings();
                break;
            case R.id.profileSettingsNotificationsMatchDefault:
                openNotificationsSettings();
                break;
            case R.id.profileContactUs:
                sendContactEmail();
                break;
            case R.id.profileHelp:
                AppHelper.openUrl(AppContext.getInstance().getApplicationInfo().help());
                break;
            case R.id.profileReview:
                openStoreListing();
                break;
            case R.id.profileSettingsSounds:
                // Opens the sound picker, which reads and writes its own int preferences.
                Intent i = new Intent(getActivity(), SoundsSelectionActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }

    }

    @Override
    public void onInitialized() {
        refreshNotificationToggle();
        updatePushStatus();
    }

    @Override
    public void onShow() {
        // Restores the subscription that onHide removed; null until onCreateView has run.
        if (messageHandler != null)
            AppContext.getInstance().getApiClient().addListener("Settings", messageHandler);
    }

    @Override
    public void onHide() {
        // Removes by name, so any listener registered as "Settings" is dropped, not just this
        // fragment's handler.
        AppContext.getInstance().getApiClient().removeListener("Settings");
    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onReset() {

    }
}
