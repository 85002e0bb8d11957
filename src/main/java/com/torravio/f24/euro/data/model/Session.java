/*
 * Holds the server session as a token map, configuration and device, with null-tolerant readers
 * for the token and the push state.
 */
package com.torravio.f24.euro.data.model;

import com.torravio.f24.euro.data.model.JsonResponse.F24Configuration;
import com.torravio.f24.euro.data.model.JsonResponse.F24Device;

import java.util.HashMap;

/**
 * Session は、サーバーセッションデバイスオブジェクトの代表。 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピング。
 */
public class Session {
    public HashMap<String, String> token;
    public F24Configuration configure;
    public F24Device device;


    /**
     * False when no device was sent, otherwise the device's notifications_enabled flag.
     */
    public boolean notificationStatus() {
        if (device != null)
            return device.notifications_enabled;
        else return false;
    }

    /**
     * Reads the "token" entry; null when the map is absent or has no such entry.
     */
    public String getToken() {
        if (token != null)
            return token.get("token");
        return null;
    }
}
