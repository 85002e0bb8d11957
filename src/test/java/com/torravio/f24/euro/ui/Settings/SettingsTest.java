/*
 * Tests the Settings tab and the sound picker it opens, checking each switch against the
 * preference it writes, the push token kept by the stub server, window flags, and the screens
 * other rows start. openSettings() starts the menu, waits for today's matches, and then selects
 * the Settings tab; it and prefs() are public because other tests, the notification settings tests
 * among them, open Settings and read the stored values the same way. The sound tests check both
 * the saved pick and the resource F24 returns for each push event type and each in-app
 * notification type, with and without a pick.
 */
package com.torravio.f24.euro.ui.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torravio.f24.euro.AppTestBase;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import com.torravio.f24.euro.ui.app.F24;

import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase
{
    /**
     * The same preference file, opened in private mode, that the app writes.
     */
    public static SharedPreferences prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", 0);
    }

    /** Starts the app as a user does and opens the Settings tab. */
    public static AppMenu openSettings()
    {
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        assertTrue(waitUntil(() -> texts(menu.getWindow().getDecorView()).contains("GER")));
        // The tab bar is the second child of the content frame's parent, and tab 3 is Settings;
        // its version row appearing shows that the tab is built.
        TabLayout tabBar = (TabLayout) ((ViewGroup) menu.findViewById(R.id.frame_container).getParent()).getChildAt(1);
        tabBar.getTabAt(3).select();
        assertTrue(waitUntil(() -> menu.findViewById(R.id.tbVersion) != null));
        return menu;
    }

    @Test
    public void settingsTabSwitchesPushAndSavesEachSetting()
    {
        AppMenu menu = openSettings();
        // The stub keeps the token with this prefix, so the comparisons below use the same form.
        String token = "FBC-" + FirebaseInstanceId.getInstance().getToken();
        // After start-up the token was attached (request 24).
        assertTrue(waitUntil(() -> token.equals(server().getPushToken())));

        List<String> shown = texts(menu.findViewById(R.id.tbVersion).getRootView());
        assertTrue(shown.contains("v 1.0"));
        assertTrue(shown.contains(menu.getString(R.string.settings_help)));
        // Hidden while the system still allows the app's notifications.
        assertEquals(View.GONE, menu.findViewById(R.id.profile_push_android_error).getVisibility());

        // Push off: detach (25); the spinner shows while it runs and hides with the answer.
        SwitchCompat push = (SwitchCompat) menu.findViewById(R.id.profileSettingsNotificationsEnabledToggle);
        View spinner = menu.findViewById(R.id.profileSettingsNotificationsEnabledProgress);
        assertTrue(push.isChecked());
        // The spinner shows as soon as the switch is clicked, before the server answers.
        push.performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(waitUntil(() -> spinner.getVisibility() == View.GONE && push.getVisibility() == View.VISIBLE));
        // Detaching clears the token held by the stub.
        assertEquals(null, server().getPushToken());
        assertFalse(push.isChecked());
        assertFalse(prefs().getBoolean("SettingsNotificationService", true));

        // Push on: attach (24) again.
        push.performClick();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(waitUntil(() -> spinner.getVisibility() == View.GONE && push.getVisibility() == View.VISIBLE));
        assertEquals(token, server().getPushToken());
        assertTrue(push.isChecked());
        assertTrue(prefs().getBoolean("SettingsNotificationService", false));

        // The plain switches store their keys.
        int[] ids = { R.id.profileSettingsMatchesSilent, R.id.profileSettingsMatchesVibrate, R.id.profileSettingsMatchesSound,
                R.id.profileSettingsNotificationSilent, R.id.profileSettingsNotificationsVibrate };
        String[] keys = { "settingsSoundEnabled", "settingsSoundVibrate", "SettingsMatchesPlayAll",
                "settingsSoundNotificationEnabled", "settingsSoundNotificationVibrate" };
        boolean[] defaults = { true, false, false, true, false };
        for (int i = 0; i < ids.length; i++)
        {
            SwitchCompat s = (SwitchCompat) menu.findViewById(ids[i]);
            assertEquals(keys[i], defaults[i], s.isChecked());
            s.performClick();
            assertEquals(keys[i], !defaults[i], prefs().getBoolean(keys[i], defaults[i]));
        }

        // Auto sleep: off keeps the screen on, on lets it sleep.
        SwitchCompat sleep = (SwitchCompat) menu.findViewById(R.id.profileSettingsAutoSleep);
        // Auto sleep is off by default, so the screen is kept on from the start.
        assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        sleep.performClick();
        assertTrue(prefs().getBoolean("settingsAutoSleep", false));
        assertEquals(0, menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // System notifications off while push is on: the warning row shows and opens the app's system settings.
        shadowOf((android.app.NotificationManager) menu.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        push.performClick();
        assertTrue(waitUntil(() -> spinner.getVisibility() == View.GONE && !push.isChecked()));
        assertEquals(View.GONE, menu.findViewById(R.id.profile_push_android_error).getVisibility());
        push.performClick();
        assertTrue(waitUntil(() -> spinner.getVisibility() == View.GONE && push.isChecked()));
        menu.findViewById(R.id.profile_push_android_error).performClick();
        Intent details = shadowOf(menu).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.torravio.f24.euro", details.getDataString());

        // Contact, review and help rows.
        menu.findViewById(R.id.profileContactUs).performClick();
        // Contact opens a chooser whose wrapped intent is the mail; its subject carries the app
        // version.
        Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.0"));
        menu.findViewById(R.id.profileReview).performClick();
        assertEquals("market://details?id=com.torravio.f24.euro", shadowOf(menu).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.profileHelp).performClick();
        // Help is started from the application context, not from the menu, so it is read from the
        // application's shadow.
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().endsWith("/help"));
    }

    @Test
    public void soundsPickerSavesAndPlaysEachPick()
    {
        AppMenu menu = openSettings();
        List<ShadowMediaPlayer> played = new ArrayList<>();
        // Every media source reports a 500 ms duration with no preparation delay, and each new
        // player's shadow is collected, so the last entry belongs to the sound played last.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));

        menu.findViewById(R.id.profileSettingsSounds).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        SoundsSelectionActivity picker = Robolectric.buildActivity(SoundsSelectionActivity.class, started).setup().get();
        // The first row of the goal group is ticked before any pick is made.
        assertEquals(View.VISIBLE, picker.goal1Tick.getVisibility());
        assertEquals(View.INVISIBLE, picker.goal2Tick.getVisibility());

        // Each group's second row: the pick is ticked, saved under its key and played; the event then gets it.
        int[] rows = { R.id.profile_sounds_goal_2, R.id.profile_sounds_goalc_2, R.id.profile_sounds_card_2, R.id.profile_sounds_ht_2, R.id.profile_sounds_ft_2 };
        String[] keys = { "ProfileSoundGoal", "ProfileSoundGoalCanceled", "ProfileSoundGoalError", "ProfileSoundHalfTime", "ProfileSoundFullTime" };
        int[] picked = { F24.soundGoalAlt, F24.soundRedCard, F24.soundYellowCard, F24.soundWhistle2, F24.soundWhistle3 };
        int[] raws = { R.raw.goal02, R.raw.error02, R.raw.error02, R.raw.whistle_2, R.raw.whistle_3 };
        int[] eventTypes = { 1, 2, 20, 43, 47 };
        for (int i = 0; i < rows.length; i++)
        {
            picker.findViewById(rows[i]).performClick();
            assertEquals(keys[i], picked[i], prefs().getInt(keys[i], 0));
            assertEquals(raws[i], played.get(played.size() - 1).getSourceResId());
            assertEquals(ShadowMediaPlayer.State.STARTED, played.get(played.size() - 1).getState());
            // F24 reads the pick when asked, so a new pick applies to its event type at once.
            assertEquals(raws[i], F24.getApp().getSoundForEventType(eventTypes[i]));
        }
        // Ticks within a group are exclusive: picking the second row untickes the first.
        assertEquals(View.INVISIBLE, picker.goal1Tick.getVisibility());
        assertEquals(View.VISIBLE, picker.goal2Tick.getVisibility());
        assertEquals(View.VISIBLE, picker.fullTime2Tick.getVisibility());
        picker.findViewById(R.id.close).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theSoundOfEachEventTypeWithAndWithoutAPick()
    {
        // The menu is built only to start the app so F24.getApp() is ready; the activity is not
        // used.
        Robolectric.buildActivity(AppMenu.class).setup();
        F24 app = F24.getApp();
        // Without a pick: the default of each group (push event types, then in-app notification types).
        int[] pushTypes = { 1, 2, 10, 20, 25, 41, 44, 43, 47, 3 };
        int[] defaults = { R.raw.goal01, R.raw.error01, R.raw.error01, R.raw.whistle, R.raw.whistle, R.raw.period01, R.raw.period01,
                R.raw.end_period_dflt, R.raw.end_period_dflt, R.raw.s_default };
        for (int i = 0; i < pushTypes.length; i++)
            assertEquals("type " + pushTypes[i], defaults[i], app.getSoundForEventType(pushTypes[i]));
        int[] eventTypes = { 1, 2, 3, 4, 6, 7, 5 };
        int[] inApp = { R.raw.goal01, R.raw.error01, R.raw.error01, R.raw.whistle, R.raw.end_period_dflt, R.raw.end_period_dflt, R.raw.s_default };
        for (int i = 0; i < eventTypes.length; i++)
            assertEquals("event " + eventTypes[i], inApp[i], app.getSoundForNotification(eventTypes[i]));

        // With a pick: the picked sound.
        prefs().edit().putInt("ProfileSoundGoal", F24.soundScorer).putInt("ProfileSoundFullTime", F24.soundWhistle3).commit();
        assertEquals(R.raw.goal03, app.getSoundForEventType(1));
        assertEquals(R.raw.goal03, app.getSoundForNotification(1));
        assertEquals(R.raw.whistle_3, app.getSoundForEventType(47));
        assertEquals(R.raw.whistle_3, app.getSoundForNotification(7));

        // A kept pick that names no sound falls back to the group's default sound, a resource that plays.
        prefs().edit().putInt("ProfileSoundGoal", 8).putInt("ProfileSoundHalfTime", 10).commit();
        assertEquals(R.raw.goal01, app.getSoundForEventType(1));
        assertEquals(R.raw.goal01, app.getSoundForNotification(1));
        // The half-time pick falls back as well; event type 43 keeps its group's default,
        // end_period_dflt.
        assertEquals(R.raw.end_period_dflt, app.getSoundForEventType(43));
    }
}
