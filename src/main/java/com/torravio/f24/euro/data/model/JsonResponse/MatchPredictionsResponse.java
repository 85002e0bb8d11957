package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * MatchPredictionsResponse は、特定のマッチの予測情報取得提供の代表。
 * 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピング。
 */
public class MatchPredictionsResponse {
    /**
     * The result holds only the wrapped list of predictions.
     */
    public ListPredictions predictions;
}
