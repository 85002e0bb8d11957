/*
 * Carries only the countries list of a country result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * CountriesResponse は、国リストJSON応答のメンバ変数をマッピング代表。
 **/

public class CountriesResponse {
    public ListCountries countries;
}
