package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.LeagueData;

import java.util.ArrayList;

/**
 * ListLeagues は、LeagueData[]オブジェクトのコレクションの代表。 JSON オブジェクトレスポンス LeagueData [] メンバ変数を含むマッピング。
 */
public class ListLeagues {
    /**
     * Leagues sit under a list field rather than a bare array.
     */
    public ArrayList<LeagueData> list;
}
