/*
 * Wraps the decoded match predictions array as an ArrayList of MatchPredictions in the field list.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.Statistics.MatchPredictions;

import java.util.ArrayList;

/**
 * ListPredictions は、MatchPredictions[]オブジェクトのコレクションの代表。 JSON オブジェクトレスポンス MatchPredictions [] メンバ変数を含むマッピング。
 */
public class ListPredictions {
    public ArrayList<MatchPredictions> list;
}
