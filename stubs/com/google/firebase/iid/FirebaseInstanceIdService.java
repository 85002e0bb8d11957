/*
 * Stand-in for Google's FirebaseInstanceIdService (com.google.firebase.iid).
 * Why: it is not served any more (gone from firebase-iid), and token changes come from Google's
 * service. A Service base class: each start with an intent calls onTokenRefresh() once.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called when the push token has changed. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
