/*
 * Holds the user's numeric id, settings, identity and notification lists for matches, teams and
 * competitions.
 */
package com.torravio.f24.euro.data.model;

/**
 * User は、ユーザーオブジェクトの代表。 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピング。
 */
public class User {
    public long id;
    public Settings settings;
    public Identity identity;
    public NotificationListItems matches;
    public NotificationListItems teams;
    public NotificationListItems competitions;

    /**
     * Returns the id as a decimal string, e.g. 42 becomes "42".
     */
    public String getId() {
        return ((Long) id).toString();
    }
}
