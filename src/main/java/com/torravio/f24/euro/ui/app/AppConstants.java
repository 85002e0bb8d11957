/*
 * Supplies build-wide constants: the ad and API hosts, a table from numeric API codes to method
 * names, and the setting keys with their default values. Each host comes from a JVM system
 * property when one is set. Otherwise the production flag picks between the live and staging host.
 * These values are fixed when the nested class is first loaded, so a property set after that has
 * no effect. Method names are looked up through getMethodName, which fills its map on the first
 * call.
 */
package com.torravio.f24.euro.ui.app;

import java.util.HashMap;

// Build-dependent service hosts, API method names and setting keys.

public class AppConstants {

    public final static Boolean staging = false;
    /**
     * Chooses the fallback for both hosts in ApiConfig when no system property overrides them; as
     * true it selects the non-staging hosts.
     */
    public final static Boolean production = true;

    public static class ApiConfig {

        public static final String adBaseUrl     =  System.getProperty("f24.adBaseUrl") != null ? System.getProperty("f24.adBaseUrl") : production ? "https://ad.sportfeed.example"
                : "http://staging.ad.sportfeed.example";
        public static final String apiHost       = System.getProperty("f24.apiHost") != null ? System.getProperty("f24.apiHost") : production ? "api.sportfeed.example"
                : "api.staging.sportfeed.example";
        public static final String apiBaseHttp   = "http://" + apiHost + "/v2";
        public static final String apiBaseHttps  = "https://" + apiHost + "/v2";

        /**
         * Stays empty until the first getMethodName call.
         */
        private static final HashMap<Integer, String> methodNames = new HashMap<>();

        /**
         * Fills the map on the first call, then looks the code up; code 3 gives "doTrack", and any
         * code outside 1 to 30 gives null.
         */
        public static String getMethodName( int code ) {
            if (methodNames.size() == 0)
                initMethodNames();
            return methodNames.get( code );
        }

        /**
         * Registers codes 1 to 30, each once with its own name.
         */
        private static void initMethodNames() {
            methodNames.put(1, "doStart");
            methodNames.put(2, "doCampaign");
            methodNames.put(3, "doTrack");

            methodNames.put(4, "doMatchesToday");
            methodNames.put(5, "doMatchesForDay");

            methodNames.put(6, "doMatchesUpdate");

            methodNames.put(7, "doMatchesOdds");
            methodNames.put(8, "doMatchUpdate");
            methodNames.put(9, "doMatchOdds");

            methodNames.put(10, "doMatchDetails");
            methodNames.put(11, "doMatchActions");
            methodNames.put(12, "doMatchPredictions");
            methodNames.put(13, "doMatchPredictionsAdd");
            methodNames.put(14, "doMatchStats");
            methodNames.put(15, "doMatchNotification");

            methodNames.put(16, "doCompetitions");
            methodNames.put(17, "doCompetitionFixture");
            methodNames.put(18, "doCompetitionTable");
            methodNames.put(19, "doCompetitionNotification");

            methodNames.put(20, "doCountries");
            methodNames.put(21, "doTeams");
            methodNames.put(22, "doTeamMatches");
            methodNames.put(23, "doTeamNotification");

            methodNames.put(24, "doPushRegister");
            methodNames.put(25, "doPushUnregister");

            methodNames.put(26, "adManager");

            methodNames.put(27, "userFavorites");

            methodNames.put( 28, "eventsManager" );
            methodNames.put( 29, "userNotification" );

            methodNames.put( 30, "competitionsFilter" );
        }
    }

    public static class SettingKeys {

        /**
         * Index into both arrays below; index 2 gives the key "settingsAutoSleep" with default
         * false.
         */
        public static final int SETTING_AUTO_SLEEP = 2;

        /**
         * Matched by position with settingDefaults; both arrays have nine entries, so adding a key
         * needs a default at the same index.
         */
        public static final String[] settingKeys = {
                "settingsSoundEnabled",
                "settingsSoundVibrate",
                "settingsAutoSleep",
                "SettingsNotificationService",
                "SettingsNotificationMatchDefault",
                "SettingsCompFilter",
                "SettingsMatchesPlayAll",
                "settingsSoundNotificationEnabled",
                "settingsSoundNotificationVibrate"
        };
        /**
         * The default for the key at the same index, e.g. index 0 "settingsSoundEnabled" defaults
         * to true.
         */
        public static final boolean[] settingDefaults = {
                true,
                false,
                false,
                true,
                false,
                true,
                false,
                true,
                false
        };
    }

}
