package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * doMatchOddsResponse は、マッチオッズ JSON 応答の代表。
 */
public class doMatchOddsResponse {
    /**
     * time is package-private; callers read only result.
     */
    long time;
    public MatchOddsResponse result;
}
