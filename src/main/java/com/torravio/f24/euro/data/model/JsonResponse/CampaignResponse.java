/*
 * Wraps a single Campaign object as the result of a campaign reply.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.Campaign;

/**
 * CampaignResponse は、<広告キャンペーン応答>パラメータオブジェクトの代表。
 */
public class CampaignResponse {
    public Campaign campaign;
}
