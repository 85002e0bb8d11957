/*
 * Top-level envelope holding a time value and the matches result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * doMatchesResponse は、マッチ応答オブジェクトのエンティティ表現。
 */
public class doMatchesResponse {
    long time;
    public MatchesResponse result;
}
