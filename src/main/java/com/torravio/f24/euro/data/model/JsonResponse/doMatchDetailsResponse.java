package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * doMatchDetailsResponse は応答オブジェクト MatchDetailsResponse の JSON表現の代表。
 */
public class doMatchDetailsResponse {
    /**
     * time is package-private; callers read only result.
     */
    long time;
    public MatchDetailsResponse result;
}
