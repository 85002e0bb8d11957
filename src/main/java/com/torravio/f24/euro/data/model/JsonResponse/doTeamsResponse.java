/*
 * Top-level envelope holding a time value and the teams result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * <doTeamsResponse>は、 チーム情報応答オブジェクトのエンティティ表現。
 */
public class doTeamsResponse {
    long time;
    public TeamsResponse result;
}
