/*
 * Wraps the match actions list that forms an actions result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * <MatchActionsResponse>は、マッチアクションのキーと構造をマッピング。
 */
public class MatchActionsResponse {
    public ListMatchActions actions;
}
