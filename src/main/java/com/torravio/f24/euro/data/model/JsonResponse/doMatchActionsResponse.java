package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * doMatchActionsResponse は<マッチアクションの応答>オブジェクトの代表。
 * また doMatchActionsResponse は、バリアント JSON オブジェクトレスポンスをマッピング
 */
public class doMatchActionsResponse {
    /**
     * time is package-private; callers read only result.
     */
    long time;
    public MatchActionsResponse result;
}
