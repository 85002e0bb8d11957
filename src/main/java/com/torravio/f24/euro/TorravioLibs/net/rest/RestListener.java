package com.torravio.f24.euro.TorravioLibs.net.rest;

/**
 * Callbacks a caller supplies to learn whether a RestRequest succeeded or failed.
 */
public interface RestListener {
    void onSuccess(RestRequest request, Object responseData);
    void onError(RestRequest request, int responseCode, String errorMessage);
}
