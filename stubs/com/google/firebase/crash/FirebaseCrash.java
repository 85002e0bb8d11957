/*
 * Stand-in for Google's Firebase Crash Reporting (com.google.firebase.crash.FirebaseCrash).
 * Why: firebase-crash is not served any more, and crash reports go to Google's service. It keeps
 * only the members the app calls and writes them to the log.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
