/*
 * Wraps the decoded standings array as an ArrayList of TeamStandingInfo rows in the field list.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.TeamStandingInfo;

import java.util.ArrayList;

/**
 * ListStandings は、TeamStandingInfo[]オブジェクトのコレクションの代表。 JSON オブジェクトレスポンス TeamStandingInfo [] メンバ変数を含むマッピング。
 */
public class ListStandings {
    public ArrayList<TeamStandingInfo> list;
}
