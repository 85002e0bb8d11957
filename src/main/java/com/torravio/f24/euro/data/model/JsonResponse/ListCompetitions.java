/*
 * Wraps the decoded competitions array as an ArrayList of CompetitionData in the field list.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.CompetitionData;

import java.util.ArrayList;

/**
 * ListCompetitions は、CompetitionData[]オブジェクトのコレクションの代表。 JSON オブジェクトレスポンス CompetitionData [] メンバ変数を含むマッピング。
 */
public class ListCompetitions {
    public ArrayList<CompetitionData> list;
}
