package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * doMatchPredictionsResponse は、予測結果応答オブジェクトの JSON 表現の代表。
 * またオブジェクト doMatchPredictionsResponse は、バリアント JSON オブジェクトレスポンスをマッピング
 */
public class doMatchPredictionsResponse {
    /**
     * time is package-private; callers read only result.
     */
    long time;
    public MatchPredictionsResponse result;
}
