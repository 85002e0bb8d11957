package com.torravio.f24.euro.data.model.JsonResponse;

import java.util.HashMap;

/**
 * F24Configuration は、デバイスのセッションオブジェクトの構成の代表。
 * 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピング。
 */
public class F24Configuration {
    /**
     * Notification settings keyed by name, each with an Integer value.
     */
    public HashMap<String, Integer> notifications;
}
