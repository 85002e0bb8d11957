/*
 * Runs as the application object: it builds the app's singletons at launch, tracks foreground
 * returns and resets through AppBootstrap callbacks, and handles the numeric messages posted to
 * mainHandler. onCreate publishes the instance, starts the network, storage and image cache, and
 * then loads the sound-name map. Message 101 sets the static active flag and registers this object
 * as a callback. After that, onReset saves the sizes of four data holders, and onInitialized
 * compares them on return to decide between a full reload and a quick refresh. The remaining
 * methods map event and notification type codes to raw sound resources, which the user can
 * override through preferences, and to status-bar icons.
 */
package com.torravio.f24.euro.ui.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.torravio.f24.euro.TorravioLibs.app.AppBootstrap;
import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.app.buttons.ButtonManager;
import com.torravio.f24.euro.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.euro.TorravioLibs.ui.MessageDialog;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.NotificationStore;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.net.RestManager;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;

/**
 * A single instance, stored in the static app field during onCreate, serves as the AppBootstrap
 * callback and as the handler for mainHandler messages.
 */
public class F24 extends TorravioApp implements AppBootstrap.Callback {

    public static Integer pendingCount = 0;
    /**
     * Set false in onCreate and true by message 101; onInitialized does nothing while it is false.
     */
    public static boolean active = false;

    // sound keys, mapped to raw resource names in loadSoundMap()
    public static int soundDefault = 15;

    public static int soundGoal = 1;
    public static int soundGoalAlt = 2;
    public static int soundScorer = 3;

    public static int soundPeriod = 9;
    public static int soundFullTime = 11;
    public static int soundHalfTime = 13;

    public static int soundGoalCancelled = 4;
    public static int soundRedCard = 5;
    public static int soundYellowCard = 7;

    public static int soundWhistle = 6;
    public static int soundWhistle2 = 14;
    public static int soundWhistle3 = 12;

    /**
     * Filled by loadSoundMap at the end of onCreate; until then sound lookups dereference null.
     */
    private static HashMap<Integer, String> soundNames;

    /**
     * Turns a sound key into a raw resource id by name: key 6 maps to "whistle" and then to that
     * raw resource id. It returns 0 when the key has no name or no raw resource of that name
     * exists.
     */
    public int getSoundResourceId(int id) {
        String name = soundNames.get(id);
        if (name == null) return 0;
        return appContext.getResources().getIdentifier(name, "raw", appContext.getPackageName());
    }

    /**
     * Set true directly in onCreate and onInitialized, and read or changed by others through the
     * synchronized accessors.
     */
    private boolean ready;

    /**
     * Sizes captured by onReset, or by scheduleForegroundCheck while in the background; -1 records
     * a missing holder.
     */
    int savedTodayCount;
    int savedUpdateCount;
    int savedOddsCount;
    int savedTeamCount;

    /**
     * Starts false and only markStopped changes it, to true.
     */
    private volatile Boolean stopped = false;

    public synchronized boolean isStopped() {
        return stopped;
    }

    public synchronized void markStopped() {
        this.stopped = true;
    }

    private static F24 app;

    public synchronized static F24 getApp() {
        return app;
    }

    /**
     * Sets up Fresco with its main disk cache in an "img" folder under the app cache directory,
     * capped at 10,000,000 bytes.
     */
    private static void initImageCache( Context context )
    {
        com.facebook.drawee.backends.pipeline.Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                        .setBaseDirectoryName("img")
                        .setMaxCacheSize(10000000L)
                        .build())
                .build());
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other setup, so getApp can return a partly initialised app
        // while onCreate is still running.
        app = this;

        AppHelper.logDebug("******************************** F24 CREATED *********************");

        // mark as inactive at startup
        active = false;

        // apply network connection settings
        RestManager.getInstance().applyConnectionSettings();

        // make sure the Application context instance gets created here
        AppContext.getInstance();

        // make sure ButtonManager singleton is created
        ButtonManager.getInstance();

        // initialize the local storage
        AppContext.getInstance().getMatchEventManager().register();

        // Uses the application context so that the cache is not tied to any one activity.
        initImageCache( getApplicationContext() );

        ready = true;

        // Runs last, so any sound lookup made during the setup steps above would find no map.
        loadSoundMap();
    }

    // called when the app returns to the foreground

    @Override
    public void onInitialized() {
        // Skipped until message 101 has set active and registered this object as a callback.
        if (active) {
            // pause the config store
            AppContext.getInstance().getConfigStore().verifyFilterState();

            int todayCount;
            int updateCount;
            int oddsCount;
            int teamCount;

            // Each holder's size is read as in onReset, with -1 when the holder is absent, so the
            // two snapshots can be compared directly.
            todayCount = AppContext.getInstance().getRequestDispatcher() != null ?
                            AppContext.getInstance().getRequestDispatcher().size() : -1;
            updateCount =   AppContext.getInstance().getLeagueLoader() != null ?
                            AppContext.getInstance().getLeagueLoader().size() : -1;
            oddsCount =     AppContext.getInstance().getCacheManager() != null ?
                            AppContext.getInstance().getCacheManager().size() : -1;
            teamCount =     AppContext.getInstance().getTeamRepository() != null ?
                            AppContext.getInstance().getTeamRepository().size() : -1;


            // the list counts must be positive and equal to the ones saved in onReset(),
            //    else the data was lost.
            if (!(oddsCount == savedOddsCount && todayCount == savedTodayCount && teamCount == savedTeamCount &&
                    todayCount > 0 && oddsCount > 0 && teamCount > 0 && updateCount > 0 &&
                    updateCount == savedUpdateCount)) {
                FirebaseCrash.log("onBecameForeground ListCount m: ("+todayCount+"-"+savedTodayCount+") c:("+oddsCount+"-"+savedOddsCount+") t:("+teamCount+"-"+savedTeamCount+") l:("+updateCount+"-"+savedUpdateCount+")");
                FirebaseCrash.report(new Exception("DataManager garbage"));
                AppContext.getInstance().getRequestDispatcher().loadUpdates(true);
            } else {
                // With quick true, message 1001 is posted with no delay and then handled as
                // loadUpdates(false).
                scheduleForegroundCheck(true);
            }

            // Queues message 1004 one minute out; it calls loadMain when it fires.
            scheduleSleepCheck(false);

            AppContext.getInstance().getMatchEventManager().scheduleRefresh();

            // Reads "settingsAutoSleep" with default false; true keeps the screen on.
            if (AppHelper.getPrefBoolean(AppConstants.SettingKeys.settingKeys[AppConstants.SettingKeys.SETTING_AUTO_SLEEP], AppConstants.SettingKeys.settingDefaults[AppConstants.SettingKeys.SETTING_AUTO_SLEEP])) {
                AppHelper.setKeepScreenOn(true);
            } else {
                AppHelper.setKeepScreenOn(false);
            }

            // Clears both the shown notifications and NotificationStore, so the store keeps no
            // entries for notifications that were removed.
            NotificationManagerCompat.from(this).cancelAll();
            NotificationStore.getInstance().clear();

            ready = true;
        }
    }

    /**
     * Counterpart of onInitialized; the counts saved here are what the next foreground return is
     * checked against.
     */
    @Override
    public void onReset() {
        // save some list counts for later
        savedTodayCount = AppContext.getInstance().getRequestDispatcher() != null ?
                AppContext.getInstance().getRequestDispatcher().size() : -1;
        savedUpdateCount =  AppContext.getInstance().getLeagueLoader() != null ?
                AppContext.getInstance().getLeagueLoader().size() : -1;
        savedTeamCount =    AppContext.getInstance().getTeamRepository() != null ?
                AppContext.getInstance().getTeamRepository().size() : -1;
        savedOddsCount =    AppContext.getInstance().getCacheManager() != null ?
                AppContext.getInstance().getCacheManager().size() : -1;

        // unpause the config store
        AppContext.getInstance().getConfigStore().recordCount();

        // drop pending match refresh requests
        mainHandler.removeMessages(1002);
    }

    /**
     * Runs for message 100: it calls requestStart, applies the auto-sleep setting to the screen
     * and cancels all shown notifications. Unlike onInitialized, it leaves NotificationStore as it
     * is.
     */
    private void applyAutoSleepPreference() {
        RestManager.getInstance().requestStart();

        // AUTO_SLEEP preference
        if (AppHelper.getPrefBoolean(AppConstants.SettingKeys.settingKeys[AppConstants.SettingKeys.SETTING_AUTO_SLEEP], AppConstants.SettingKeys.settingDefaults[AppConstants.SettingKeys.SETTING_AUTO_SLEEP])) {
            AppHelper.logDebug("###################### PREFERENCES: AUTO_SLEEP MODE ON");
            AppHelper.setKeepScreenOn(true);
        } else {
            AppHelper.logDebug("###################### PREFERENCES: AUTO_SLEEP MODE OFF");
            AppHelper.setKeepScreenOn(false);
        }
        NotificationManagerCompat.from(this).cancelAll();
    }

    /**
     * Clears any pending 1001 first, so at most one queued message comes from here. It then posts
     * 1001 now, or after 5000 ms when quick is false. In the background it takes a fresh snapshot
     * of the counts instead, so the next onInitialized compares against current sizes.
     */
    private void scheduleForegroundCheck(boolean quick) {
        if (AppBootstrap.getInstance().isInForeground()) {
            mainHandler.removeMessages(1001);
            if (quick)
                sendMessage(mainHandler, 1001, null, 0, 0, 0L);
            else
                sendMessage(mainHandler, 1001, null, 0, 0, 5000L);
        } else {
            savedTodayCount = AppContext.getInstance().getRequestDispatcher() != null ?
                    AppContext.getInstance().getRequestDispatcher().size() : -1;
            savedUpdateCount =  AppContext.getInstance().getLeagueLoader() != null ?
                    AppContext.getInstance().getLeagueLoader().size() : -1;
            savedTeamCount =    AppContext.getInstance().getTeamRepository() != null ?
                    AppContext.getInstance().getTeamRepository().size() : -1;
            savedOddsCount =    AppContext.getInstance().getCacheManager() != null ?
                    AppContext.getInstance().getCacheManager().size() : -1;
        }
    }

    /**
     * Replaces any pending 1004 with one posted now, or after 60000 ms when quick is false. In the
     * background it does nothing, so it leaves any 1004 already queued in place.
     */
    public void scheduleSleepCheck(boolean quick) {
        if (AppBootstrap.getInstance().isInForeground()) {
            mainHandler.removeMessages(1004);
            if (quick)
                sendMessage(mainHandler, 1004, null, 0, 0, 0L);
            else
                sendMessage(mainHandler, 1004, null, 0, 0, 60000L);
        }
    }

    // handles the messages posted to the main handler
    @Override
    protected void onMessage(Message msg) {
        // Any Throwable from a case is printed and swallowed, so one failing handler does not stop
        // later messages.
        try {
            switch (msg.what) {
                case 100:
                    applyAutoSleepPreference();
                    break;

                case 101:
                    active = true;
                    AppBootstrap.getInstance().addCallback(this);

                    // arg1 of -1 marks a failed start. The text is the apology line, then obj or
                    // the connection-error string, then the status in brackets when it is not
                    // zero. With obj null and arg2 503, it reads apology, the connection error,
                    // then "(503)".
                    if (msg.arg1 == -1) {
                        String display = AppHelper.getResourceString(R.string.error_apologies);
                        Integer status = msg.arg2;
                        display += "\n";

                        if (msg.obj != null)
                            display += ((String) msg.obj);
                        else
                            display += AppHelper.getResourceString(R.string.error_net_connection);

                        if (status != 0)
                            display = display + "\n(" + status.toString() + ")";

                        // the dialog answers with message 102
                        MessageDialog dialog = MessageDialog.newInstance(display, 102, R.string.dialog_retry, 0);
                        dialog.show(AppMenu.getInstance().getSupportFragmentManager(), "dialog");
                    } else {
                        // Success path: shows the menu and starts the match-event refresh.
                        AppMenu.getInstance().showMenu();

                        AppContext.getInstance().getMatchEventManager().scheduleRefresh();
                    }
                    break;

                case 102:
                    // Reply from the retry dialog: arg1 0 restarts the start request, and any
                    // other value ends the process.
                    if (msg.arg1 == 0)
                        RestManager.getInstance().requestStart();
                    else
                        System.exit(0);
                    break;

                case 103:
                    // An arg1 of -1 means the request was declined; any other value opens this
                    // app's system details screen.
                    if (msg.arg1 != -1) {
                        Uri packageUri = Uri.fromParts("package", peekInstance().getPackageName(), null);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Needed because the activity is started from the application context
                        // rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(packageUri);
                        startActivity(intent);
                    }
                    break;

                case 1:
                    // Only arg1 0 is handled, and only while the menu exists; arg2 0, 1 or 2 picks
                    // the toast, and other values show nothing.
                    if (msg.arg1 == 0) {
                        if (AppMenu.getInstance() != null) {
                            if (msg.arg2 == 0)
                                Toast.makeText(AppMenu.getInstance(), R.string.notifications_not_supported, Toast.LENGTH_SHORT).show();

                            if (msg.arg2 == 1)
                                Toast.makeText(AppMenu.getInstance(), R.string.notifications_supported, Toast.LENGTH_SHORT).show();

                            if (msg.arg2 == 2)
                                Toast.makeText(AppMenu.getInstance(), R.string.notifications_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case 2000:
                    if (AppBootstrap.getInstance().isInForeground()) {
                        // resetEvents runs on a new thread so that it does not block the handler's
                        // thread.
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                AppContext.getInstance().getMatchEventManager().resetEvents();
                            }
                        };
                        new Thread(r).start();
                    }
                    break;

                case 1000:
                    // Reschedules the foreground check with its 5-second delay, or takes a fresh
                    // count snapshot when in the background.
                    scheduleForegroundCheck(false);
                    break;

                case 1001:
                    AppContext.getInstance().getRequestDispatcher().loadUpdates(false);
                    break;

                case 1003:
                    scheduleSleepCheck(false);
                    break;

                case 1004:
                    AppContext.getInstance().getRequestDispatcher().loadMain();
                    break;

                case 3000:
                    if (AppBootstrap.getInstance().isInForeground()) {
                        AppContext.getInstance().getCampaignStore().sendAdId();
                    }
                    break;

                case 1002:
                    if (AppBootstrap.getInstance().isInForeground()) {
                        // arg1 is passed to loadMatchUpdate unchanged; onReset drops any 1002
                        // still queued.
                        AppContext.getInstance().getRequestDispatcher().loadMatchUpdate(msg.arg1);
                    }
                    break;

                case 1005:
                    if (AppBootstrap.getInstance().isInForeground()) {
                        // arg1 is passed to loadOdds unchanged, and only while in the foreground.
                        AppContext.getInstance().getRequestDispatcher().loadOdds(msg.arg1);
                    }
                    break;

                case 4000:

                    // Only arg1 0 is handled: it removes the single store entry whose id is in
                    // arg2, and other arg1 values are ignored.
                    if (msg.arg1 == 0) {
                        // single
                        int notificationId = msg.arg2;
                        NotificationStore.getInstance().remove(notificationId);
                    }

                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds 13 entries for keys 1 to 7, 9 and 11 to 15. The red and yellow card keys share
     * "error02", and the half-time and full-time keys share "end_period_dflt".
     */
    private void loadSoundMap() {
        soundNames = new HashMap<>();

        soundNames.put(soundGoal, "goal01" );
        soundNames.put(soundGoalAlt, "goal02" );
        soundNames.put(soundScorer, "goal03" );

        soundNames.put(soundGoalCancelled, "error01" );
        soundNames.put(soundRedCard, "error02" );
        soundNames.put(soundWhistle, "whistle" );
        soundNames.put(soundYellowCard, "error02" );

        soundNames.put(soundPeriod, "period01" );
        soundNames.put(soundFullTime, "end_period_dflt" );
        soundNames.put(soundWhistle3, "whistle_3" );

        soundNames.put(soundHalfTime, "end_period_dflt" );
        soundNames.put(soundWhistle2, "whistle_2" );

        soundNames.put(soundDefault, "s_default" );

        // Logs each key-to-name pair; HashMap iteration order is not defined, so the log order can
        // vary.
        for ( Integer id : soundNames.keySet() ) {
            String name = soundNames.get( id );
            AppHelper.logDebug("SOUND: " + id.toString() + " - " + name );
        }
    }


    /**
     * The stored preference holds a sound key, and the constant is the default when it is unset.
     * If no raw resource exists for it, the default key's resource is returned (0 if that has none
     * either). Event types 2 and 10 share the cancelled sound, and 20 and 25 share the whistle.
     */
    public int getSoundForEventType( int eventType ) {
        int soundId;

        switch( eventType ) {
            case 1:
                // If the stored key is unknown, say 99, the first lookup gives 0 and the fallback
                // resolves key 1, "goal01".
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundGoal", F24.soundGoal));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundGoal);
                break;

            case 2:
            case 10:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundGoalCanceled", F24.soundGoalCancelled));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundGoalCancelled);
                break;

            case 20:
            case 25:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundGoalError", F24.soundWhistle));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundWhistle);
                break;

            case 41:
            case 44:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundPeriod", F24.soundPeriod));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundPeriod);
                break;

            case 43:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundHalfTime", F24.soundHalfTime));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundHalfTime);
                break;


            case 47:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundFullTime", F24.soundFullTime));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundFullTime);
                break;

            default:
                // Every type not listed above, such as 3 or 21, gets the default sound.
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundDefault", F24.soundDefault));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundDefault);
                break;

        }

        return soundId;

    }

    /**
     * Uses the same preference keys and the same fallback as getSoundForEventType, but on other
     * type codes: 2 and 3 get the cancelled sound, 4 the whistle, 6 half time and 7 full time.
     * Only 1, 41 and 44 mean the same in both methods.
     */
    public int getSoundForNotification( int notifyType ) {
        int soundId;

        switch( notifyType ) {
            case 1:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundGoal", F24.soundGoal));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundGoal);
                break;

            case 2:
            case 3:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundGoalCanceled", F24.soundGoalCancelled));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundGoalCancelled);
                break;

            case 4:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundGoalError", F24.soundWhistle));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundWhistle);
                break;

            case 41:
            case 44:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundPeriod", F24.soundPeriod));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundPeriod);
                break;

            case 6:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundHalfTime", F24.soundHalfTime));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundHalfTime);
                break;


            case 7:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundFullTime", F24.soundFullTime));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundFullTime);
                break;

            default:
                soundId = getSoundResourceId(AppHelper.getPrefInt("ProfileSoundDefault", F24.soundDefault));
                if (soundId == 0) soundId = getSoundResourceId(F24.soundDefault);
                break;

        }

        return soundId;

    }

    /**
     * Uses fixed icons only, with no preferences. Types not listed get the default icon, and some
     * codes differ from the sound mapping: type 3 gets the scorer icon but only the default sound
     * from getSoundForEventType.
     */
    public static int getNotificationIcon( int eventType ) {
        int id;

        switch( eventType ) {
            case 41:
                id = R.drawable.status_notif_match_start;
                break;

            case 44:
                id = R.drawable.status_notif_second_half;
                break;

            case 40:
            case 48:
                id = R.drawable.status_notif_reminder;
                break;

            case 1:
                id = R.drawable.status_notif_goal;
                break;

            case 2:
                id = R.drawable.status_notif_goal_cancelled;
                break;

            case 47:
                id = R.drawable.status_notif_end_time;
                break;

            case 43:
                id = R.drawable.status_notif_half_time;
                break;

            // Types 10 and 11 share the missed-penalty icon, although for sounds type 10 falls
            // under the cancelled-goal case.
            case 10:
            case 11:
                id = R.drawable.status_notif_missed_penalty;
                break;

            case 20:
            case 21:
                id = R.drawable.status_notif_red_card;
                break;

            case 25:
            case 26:
                id = R.drawable.status_notif_yellow_card;
                break;

            case 3:
                id = R.drawable.status_notif_scorer;
                break;

            default:
                id = R.drawable.status_notif_default;
        }
        return id;
    }


}
