/*
 * Pairs the odds entries of one match with the OddInterface that supplies their colours and title
 * tables.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.MatchOdds;
import com.torravio.f24.euro.data.model.OddInterface;

import java.util.ArrayList;

/**
 * MatchOddsResponse は、マッチのオッズ配列オブジェクトの代表。
 * 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピング。
 */
public class MatchOddsResponse {
    public OddInterface assets;
    public ArrayList<MatchOdds> odds;
}
