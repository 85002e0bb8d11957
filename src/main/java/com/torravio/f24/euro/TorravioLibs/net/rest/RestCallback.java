/*
 * Adapts Retrofit's callback to RestManager: each response is classified by HTTP status and passed
 * to the matching manager handler, together with the RestRequest that started the call. Responses
 * are handled on a new thread named CALLBACK_RESPONSE, while failures are handled directly on the
 * thread that delivered them.
 */
package com.torravio.f24.euro.TorravioLibs.net.rest;

import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.ui.app.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RestCallback<T> implements Callback<T> {

    RestRequest request;
    private RestManager manager;

    RestCallback(RestManager manager, RestRequest request){
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void onResponse(final Call<T> c, final Response<T> resp) {
        AppHelper.logDebug("###### CALLBACK RESPoNSE" + AppHelper.getThreadId().toString());
        Runnable requestRun = new Runnable() {

            final Call<T> call = c;
            final Response<T> response = resp;

            @Override
            public void run() {
                handleResponse(call, response, request);
            }
        };

        // Retrofit on Android delivers callbacks on the main thread by default, so each response's
        // handlers run on their own new thread rather than there.
        Thread thread = new Thread(requestRun, "CALLBACK_RESPONSE");
        thread.start();
    }

    @Override
    public void onFailure(final Call<T> c, final Throwable t) {

        Runnable requestErr = new Runnable() {

            final Call<T> call = c;
            final Throwable throwable = t;

            @Override
            public void run() {
                handleError(call, throwable, request);
            }
        };

        requestErr.run();
    }

    /**
     * Routing by status: 2xx goes to handleSuccess, 401 and 403 go to their own handlers, other
     * 4xx go to handleClientError and 5xx go to handleServerError. Anything else, such as 302,
     * becomes handleException with a RuntimeException. For example, 404 reaches handleClientError
     * and 204 reaches handleSuccess.
     */
    public void handleResponse(Call<T> c, Response<T> resp, RestRequest request) {

        int statusCode = resp.code();
        RestListener listener = request.listener;

        if (statusCode >= 200 && statusCode < 300) {
            manager.handleSuccess(request, listener, statusCode, resp);
        } else {
            switch (statusCode) {

                case 401:
                    manager.handleUnauthorized(request, listener, resp);
                    break;
                case 403:
                    manager.handleForbidden(request, listener, resp);
                    break;
                default:
                    if (statusCode >= 400 && statusCode < 500) {
                        manager.handleClientError(request, listener, statusCode, resp);
                    } else if (statusCode >= 500 && statusCode < 600) {
                        manager.handleServerError(request, listener, statusCode, resp);
                    } else {
                        manager.handleException(request, listener, new RuntimeException("Unexpected response " + resp));
                    }
            }
        }
    }

    /**
     * Covers failures with no HTTP status, such as network or conversion errors. The schema method
     * name for the request id is logged before the manager is told.
     */
    public void handleError(Call<T> c, Throwable t, RestRequest request) {
        AppHelper.logDebug("RestService ERROR_UNEXPTECTED " + AppConstants.ApiConfig.getMethodName(request.requestId));
        manager.handleException(request, request.listener, t);
    }
}
