package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.MatchData;

import java.util.ArrayList;

/**
 * ListMatches は、MatchData[]オブジェクトのコレクションの代表。 JSON オブジェクトレスポンス MatchData [] メンバ変数を含むマッピング。
 */
public class ListMatches {
    /**
     * Matches sit under a list field rather than a bare array.
     */
    public ArrayList<MatchData> list;
}
