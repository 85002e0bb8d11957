package com.torravio.f24.euro.data.model.JsonResponse;

/**
 *TeamsResponse は、リスト TeamData[]オブジェクトのコレクションの代表。
 *また TeamsResponse は、 JSON オブジェクトレスポンス TeamData [] メンバ変数を含むマッピング。
 * */
public class TeamsResponse {
    /**
     * Teams arrive together with the countries list.
     */
    public ListTeams teams;
    public ListCountries countries;
}
