/*
 * Collects one matches result: the Status and Range objects, the matches list, and the countries,
 * leagues, competitions and teams lists.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.Range;
import com.torravio.f24.euro.data.model.Status;

/**
 * MatchesResponse は、試合データオブジェクトの <table>及び関連情報。
 */
public class MatchesResponse {
    public Status status;
    public Range range;
    public ListMatches matches;
    public ListCountries countries;
    public ListLeagues leagues;
    public ListCompetitions competitions;
    public ListTeams teams;
}
