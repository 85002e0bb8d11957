package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.TeamData;

import java.util.ArrayList;

/**
 * ListTeams は、TeamData[]オブジェクトのコレクションの代表。 JSON オブジェクトレスポンス TeamData [] メンバ変数を含むマッピング。
 */
public class ListTeams {
    /**
     * Teams sit under a list field rather than a bare array.
     */
    public ArrayList<TeamData> list;
}
