/*
 * Carries the MatchStats object of a match statistics result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.Statistics.MatchStats;

/**
 * MatchStatsResponse は、マッチ統計の JSON 応答構造の代表。
 */
public class MatchStatsResponse {
    public MatchStats statistics;
}
