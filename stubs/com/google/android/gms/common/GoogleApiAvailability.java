/*
 * Stand-in for Google's Play Services check (com.google.android.gms.common.GoogleApiAvailability).
 * Why: it reports on Google's Play Services app, and the served Play Services builds sit on
 * androidx. Play Services always count as available (result 0, success); the error dialog only
 * names the code it is given.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {

    private static final int SUCCESS = 0;
    private static GoogleApiAvailability instance;

    public static synchronized GoogleApiAvailability getInstance() {
        if (instance == null) {
            instance = new GoogleApiAvailability();
        }
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services unavailable (" + errorCode + ")")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
