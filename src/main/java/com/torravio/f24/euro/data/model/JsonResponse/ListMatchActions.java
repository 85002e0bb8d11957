/*
 * Wraps the decoded match actions array in an ArrayList field named list.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.MatchAction;

import java.util.ArrayList;

/**
 * ListMatchActions は、JSON アクションマッチレスポンスのリストをマッピング。
 */
public class ListMatchActions {
    public ArrayList<MatchAction> list;
}
