/*
 * Bundles what a start result returns: the User, the Session with its token and device, and the
 * ApplicationInfo.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.ApplicationInfo;
import com.torravio.f24.euro.data.model.Session;
import com.torravio.f24.euro.data.model.User;

/**
 * StartResponse は、スタートレスポンスオブジェクトのコレクションの代表。
 * またStartResponse は、ユーザー、アプリケーション、セッション情報。
 */
public class StartResponse {
    public User user;
    public Session session;
    public ApplicationInfo application;
}
