/*
 * Builds a Retrofit client for RestSchema and dispatches calls to it by numeric request id. init
 * creates the cookie and header stores and wires them into an OkHttp client. It must run before
 * any header, cookie or enqueue method, since those use the static fields it sets. A request id is
 * turned into a schema method name, and the method with that name taking as many String parameters
 * as arguments were given is found and invoked by reflection. The resulting Call is enqueued with
 * a RestCallback, whose outcome returns through the handle methods to notifyResponse.
 */
package com.torravio.f24.euro.TorravioLibs.net.rest;

import android.content.Context;
import android.os.Build;

import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.net.cookies.ClearableCookieJar;
import com.torravio.f24.euro.TorravioLibs.net.cookies.PersistentCookieJar;
import com.torravio.f24.euro.TorravioLibs.net.cookies.cache.SetCookieCache;
import com.torravio.f24.euro.TorravioLibs.net.cookies.persistence.SharedPrefsCookiePersistor;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.RestSchema;
import com.torravio.f24.euro.ui.app.AppConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestManager {

    /**
     * Static, so all RestManager instances share one cookie jar, header store and API proxy, and a
     * second init replaces them for every instance.
     */
    private static ClearableCookieJar cookieJar;
    private static PersistentHeaders headers;
    private static RestSchema api;

    public void init(String baseUrl) {

        // TorravioApp must already exist, since peekInstance supplies the context that both
        // preference-backed stores need.
        Context context = TorravioApp.peekInstance().getApplicationContext();

        cookieJar =
                new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));

        headers = new PersistentHeaders(context);

        // Every request carries the persisted cookies and passes through the headers interceptor;
        // only the connect timeout is set, at 30 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .addInterceptor(headers.interceptor)
                .build();

        // Gson converts response bodies, and the client above serves as the call factory, so the
        // schema's calls share its cookies, headers and timeout. Retrofit rejects a base URL whose
        // path does not end in '/'.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RestSchema.class);

    }

    /**
     * Fills placeholders in the template and stores the result as an in-memory User-Agent header.
     * $VN, $VC, $OS, $DEVICE and $LANG are always replaced, while $W, $H and $DPI stay literal
     * when the reported size or density is zero or less. For example "App/$VN ($OS; $W)" with
     * version name 2.1, SDK 28 and width 1080 becomes "App/2.1 (28; 1080)".
     */
    public void setUserAgent(String userAgentTemplate) {

        String tempUserAgent = userAgentTemplate.replace("$VN", TorravioApp.packageInfo.versionName)
                .replace("$VC", String.valueOf(TorravioApp.packageInfo.versionCode))
                .replace("$OS", String.valueOf(Build.VERSION.SDK_INT))
                .replace("$DEVICE", Build.MANUFACTURER + "/" + Build.MODEL);
        if (TorravioApp.peekInstance().getScreenWidth() > 0) {
            tempUserAgent = tempUserAgent.replace("$W", String.valueOf(TorravioApp.peekInstance().getScreenWidth()));
        }
        if (TorravioApp.peekInstance().getScreenHeight() > 0) {
            tempUserAgent = tempUserAgent.replace("$H", String.valueOf(TorravioApp.peekInstance().getScreenHeight()));
        }
        // getISO3Language gives a three-letter code such as eng.
        tempUserAgent = tempUserAgent.replace("$LANG", String.valueOf(Locale.getDefault().getISO3Language()));
        if (TorravioApp.peekInstance().getScreenDensity() > 0) {
            tempUserAgent = tempUserAgent.replace("$DPI", String.valueOf(TorravioApp.peekInstance().getScreenDensity()));
        }
        addHeader("User-Agent", tempUserAgent);
    }

    public void clearCookies() {
        RestManager.cookieJar.clear();
    }

    /**
     * Kept in memory only, so it is lost when the process ends; addPersistentHeader keeps a header
     * across restarts.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addPersistentHeader(String name, String value) {
        headers.putPersistent(name, value);
    }

    public void enqueue(int requestId, RestListener listener) {
        // The cast passes a null array rather than an array holding one null, so the method with
        // no parameters is looked up.
        enqueueMethod(requestId, null, listener, (String[]) null);
    }

    public void enqueueWithArgs(int requestId, RestListener listener, String ... methodArgs) {
        enqueueMethod(requestId, null, listener, methodArgs);
    }

    public void enqueueWithList(int requestId, List<String> tags, RestListener listener, String ... methodArgs) {

        String tag = null;

        for(String part : tags) {
            if (tag != null) {
                part = tag + "@@@" + part;
            }
            tag = part;
        }
        enqueueMethod(requestId, tag, listener, methodArgs);
    }

    // Looks up the RestSchema method for the request id by reflection and enqueues its call.
    public void enqueueMethod(int requestId, String tag, RestListener listener, String ... methodArgs) {

        Method method = null;
        // The name must match a RestSchema method whose parameters are all String and equal in
        // number to the arguments; a null or empty argument array selects the method with no
        // parameters.
        String methodName = AppConstants.ApiConfig.getMethodName(requestId);

        // Return if the count of method arguments is greater than 7
        if (methodArgs != null && methodArgs.length > 7) {
            AppHelper.logDebug("********** IllegalArgumentLength ");
            return;
        }

        // Lookup failures, including the NullPointerException raised when init has not set api,
        // are only logged. In that case method stays null, nothing is enqueued and the listener
        // gets no callback.
        try {

            if (methodArgs == null) {
                method = api.getClass().getMethod(methodName);
            } else {

                switch (methodArgs.length) {
                    case 0:
                        method = api.getClass().getMethod(methodName);
                        break;

                    case 1:
                        method = api.getClass().getMethod(methodName, String.class);
                        break;

                    case 2:
                        method = api.getClass().getMethod(methodName, String.class, String.class);
                        break;

                    case 3:
                        method = api.getClass().getMethod(methodName, String.class, String.class, String.class);
                        break;

                    case 4:
                        method = api.getClass().getMethod(methodName, String.class, String.class, String.class, String.class);
                        break;

                    case 5:
                        method = api.getClass().getMethod(methodName, String.class, String.class, String.class, String.class, String.class);
                        break;

                    case 6:
                        method = api.getClass().getMethod(methodName, String.class, String.class, String.class, String.class, String.class, String.class);
                        break;

                    case 7:
                        method = api.getClass().getMethod(methodName, String.class, String.class, String.class, String.class, String.class, String.class, String.class);
                        break;

                    default:
                        AppHelper.logDebug("********** IllegalArgumentLength ");
                        break;

                }

            }

        } catch (SecurityException e) {
            AppHelper.logDebug("********** RestManager SecurityException [" + methodName + "] " + e.getMessage());
        } catch (NoSuchMethodException e) {
            AppHelper.logDebug("********** RestManager MethodNotFound [" + methodName + "] " + e.getMessage());
        } catch (NullPointerException e) {
            AppHelper.logDebug("********** RestManager NullPointerException [" + methodName + "] " + e.getMessage());
        }

        if (method != null) {

            try{

                // Each branch invokes with the same argument count that the lookup above used, so
                // parameters and arguments always agree.
                Call call = null;
                if (methodArgs == null) {
                    call = (Call) method.invoke(api);
                } else {

                    switch (methodArgs.length) {
                        case 0:
                            call = (Call) method.invoke(api);
                            break;

                        case 1:
                            call = (Call) method.invoke(api, methodArgs[0]);
                            break;

                        case 2:
                            call = (Call) method.invoke(api, methodArgs[0], methodArgs[1]);
                            break;

                        case 3:
                            call = (Call) method.invoke(api, methodArgs[0], methodArgs[1], methodArgs[2]);
                            break;

                        case 4:
                            call = (Call) method.invoke(api, methodArgs[0], methodArgs[1], methodArgs[2], methodArgs[3]);
                            break;

                        case 5:
                            call = (Call) method.invoke(api, methodArgs[0], methodArgs[1], methodArgs[2], methodArgs[3],methodArgs[4]);
                            break;

                        case 6:
                            call = (Call) method.invoke(api, methodArgs[0], methodArgs[1], methodArgs[2], methodArgs[3],methodArgs[4],methodArgs[5]);
                            break;

                        case 7:
                            call = (Call) method.invoke(api, methodArgs[0], methodArgs[1], methodArgs[2], methodArgs[3],methodArgs[4],methodArgs[5],methodArgs[6]);
                            break;

                    }

                }

                // The request travels with the callback so that RestCallback can route the outcome
                // back to this manager and listener. enqueue returns at once, and the call runs
                // asynchronously.
                RestRequest request = new RestRequest(requestId, tag, listener);
                call.enqueue(new RestCallback<>(this, request));

            } catch (IllegalArgumentException iaex) {
                AppHelper.logDebug("********** IllegalArgumentException " + iaex.getMessage());
            } catch (IllegalAccessException iacc) {
                AppHelper.logDebug("********** IllegalAccessException " + iacc.getMessage());
            } catch (InvocationTargetException invex) {
                AppHelper.logDebug("********** InvocationTargetException " + invex.getMessage());
            }



        }


    }

    /**
     * 2xx responses pass on with their actual status code.
     */
    public void handleSuccess(RestRequest request, RestListener listener, int statusCode, Response<?> response) {
        // Publish the response to the listener
        notifyResponse(request, listener, statusCode, response);
    }

    /**
     * Reports 401 through the same path as success, so the listener must tell them apart by the
     * code.
     */
    public void handleUnauthorized(RestRequest request, RestListener listener, Response<?> response){
        notifyResponse(request, listener, 401, response);
    }

    public void handleForbidden(RestRequest request, RestListener listener, Response<?> response){
        notifyResponse(request, listener, 403, response);
    }

    /**
     * Client and server errors keep their exact status, e.g. 404 or 503.
     */
    public void handleClientError(RestRequest request, RestListener listener, int statusCode, Response<?> response) {
        notifyResponse(request, listener, statusCode, response);
    }

    public void handleServerError(RestRequest request, RestListener listener, int statusCode, Response<?> response){
        notifyResponse(request, listener, statusCode, response);
    }

    public void handleException(RestRequest request, RestListener listener, Throwable throwable) {
    }

    public void notifyResponse(RestRequest request, RestListener listener, int statusCode, Response<?> response) {
    }

}
