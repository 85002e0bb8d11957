package com.torravio.f24.euro.data.model.JsonResponse;

/**
 * doCountriesResponse は CountriesResponse JSON からパラメータの代表。
 */
public class doCountriesResponse {
    /**
     * time is package-private; callers read only result.
     */
    long time;
    public CountriesResponse result;
}
