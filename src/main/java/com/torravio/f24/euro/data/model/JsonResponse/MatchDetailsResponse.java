package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.MatchData;

/**
 * MatchDetailsResponse は、<マッチの応答>オブジェクトの代表。
 * また MatchDetailsResponse は、 JSON オブジェクトレスポンス MatchData メンバ変数を含むマッピング。
 */
public class MatchDetailsResponse {
    /**
     * The result holds a single match, not a list.
     */
    public MatchData match;
}
