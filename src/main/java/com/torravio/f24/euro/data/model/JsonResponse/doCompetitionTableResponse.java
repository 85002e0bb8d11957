/*
 * Top-level envelope holding a time value and the competition table result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * doCompetitionTableResponse は、<大会順位表応答>の <JSON表現>の代表。
 */
public class doCompetitionTableResponse {
    long time;
    public CompetitionTableResponse result;
}
