package com.torravio.f24.euro.data.model;

/**
 * Settings は、ユーザー情報設定オブジェクトの代表。 主に JSON レスポンスを構造にオブジェクトのメンバ変数をマッピング。
 */
public class Settings {
    /**
     * Only language is mapped; no default value is applied here.
     */
    public String language;
}
