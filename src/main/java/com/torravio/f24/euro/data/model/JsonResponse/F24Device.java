package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.TorravioLibs.list.Item;

/**
 * F24Device は、App プッシュ情報オブジェクトの代表。 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピング。
 */
public class F24Device extends Item {
    /**
     * Session reads notifications_enabled to report the notification status.
     */
    public String notifications_token;
    public boolean notifications_enabled;
}
