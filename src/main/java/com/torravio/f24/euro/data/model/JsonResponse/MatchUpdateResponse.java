/*
 * Carries the MatchUpdate object of a match update result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.MatchUpdate;

/**
 * <MatchUpdateResponse>は、<マッチ更新応答>の JSON構造を表す
 */
public class MatchUpdateResponse {
    public MatchUpdate match;
}
