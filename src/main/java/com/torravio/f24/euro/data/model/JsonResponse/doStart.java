package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * doStart は、スタート応答オブジェクト StartResponse のエンティティ表現。
 */

public class doStart {
    /**
     * time is public here, unlike in most other wrappers.
     */
    public long time;
    public StartResponse result;
}
