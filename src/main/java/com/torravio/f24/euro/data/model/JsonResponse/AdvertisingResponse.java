/*
 * Holds a campaign reply: a time value alongside the campaign result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * AdvertisingResponse は、<広告キャンペーン応答>パラメータオブジェクトの代表。
 */
public class AdvertisingResponse {
    public long time;
    public CampaignResponse result;
}
