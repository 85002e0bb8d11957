/*
 * Runs when Firebase rotates the instance token, reading it through FirebaseInstanceId and then
 * having the app's start manager refresh its token.
 */
package com.torravio.f24.euro.TorravioLibs.net;

import com.torravio.f24.euro.net.AppContext;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class TorravioIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        FirebaseInstanceId.getInstance().getToken();

        AppContext.getInstance().getStartManager().refreshToken();
    }
}
