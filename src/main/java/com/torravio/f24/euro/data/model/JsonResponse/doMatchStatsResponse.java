/*
 * Top-level envelope holding a time value and the match statistics result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * <doMatchStatsResponse>は、Match stats jsonレスポンスを表す
 */
public class doMatchStatsResponse {
    long time;
    public MatchStatsResponse result;
}
