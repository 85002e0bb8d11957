/*
 * Pairs the competitions list with the countries list in one result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * CompetitionsResponse は、CompetitionList JSON応答のメンバ変数をマッピング代表。
 * */
public class CompetitionsResponse {
    public ListCompetitions competitions;
    public ListCountries countries;
}
