package com.torravio.f24.euro.TorravioLibs.net.rest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds every header the manager holds to each outgoing request, replacing a header of the same
 * name. The map is read on every request, so headers added later reach later requests.
 */
public class HeadersInterceptor implements Interceptor {

    private final PersistentHeaders headers;

    public HeadersInterceptor(PersistentHeaders headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        HashMap<String, String> current = new HashMap<String, String>(headers.getHeaders());
        for (Map.Entry<String, String> entry : current.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return chain.proceed(builder.build());
    }
}
