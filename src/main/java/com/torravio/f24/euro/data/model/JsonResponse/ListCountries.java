package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.data.model.CountryData;

import java.util.ArrayList;

/**
 * ListCountries は、CountryData[]オブジェクトのコレクションの代表。 JSON オブジェクトレスポンス CountryData [] メンバ変数を含むマッピング。
 */
public class ListCountries {
    /**
     * Countries sit under a list field rather than a bare array.
     */
    public ArrayList<CountryData> list;
}
