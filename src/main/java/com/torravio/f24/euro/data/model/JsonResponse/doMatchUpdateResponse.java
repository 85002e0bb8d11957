package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * doMatchUpdateResponse は、マッチ更新<Response>オブジェクトの JSON表現状態。
 * オブジェクト doMatchUpdateResponse は、バリアント JSON オブジェクトレスポンスをマッピング
 */
public class doMatchUpdateResponse {
    /**
     * time is package-private; callers read only result.
     */
    long time;
    public MatchUpdateResponse result;
}
