/*
 * Top-level envelope holding a time value and the competitions result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * doCompetitionsResponse はCompetition応答オブジェクトのエンティティ表現の実体化を定義。
 */
public class doCompetitionsResponse {
    long time;
    public CompetitionsResponse result;
}
