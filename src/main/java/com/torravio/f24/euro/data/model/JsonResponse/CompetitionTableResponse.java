/*
 * Groups the leagues, countries, teams and standings lists that together make up one competition
 * table result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * CompetitionTableResponse は、大会順位表レスポンスオブジェクトの代表、コレクション
 * CompetitionTableResponse 応答のメンバ変数マッピング。
 */
public class CompetitionTableResponse {
    public ListLeagues leagues;
    public ListCountries countries;
    public ListTeams teams;
    public ListStandings standings;
}
