/*
 * Carries the update values for matches, teams, countries, leagues, competitions and seasons as
 * longs.
 */
package com.torravio.f24.euro.data.model;

/**
 * Status は、グローバルアップデートオブジェクトの代表。 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピング。
 */
public class Status {
    public long update_matches;
    public long update_teams;
    public long update_countries;
    public long update_leagues;
    public long update_competitions;
    public long update_seasons;
}
