/*
 * Configures the shared REST client for the app's API and routes each response by its numeric
 * request id. configure sets the base URL and fixed headers, and requestStart sends request 1.
 * handleStartResult then fills AppContext, adds persistent auth headers, may switch between HTTPS
 * and HTTP, posts message 101 to the main handler and asks for an ad campaign (request 2). Request
 * methods enqueue an id with arguments and an optional listener. A listener receives the result or
 * error; without one the id picks a built-in handler in handleSuccess or handleFailure. Push
 * register and unregister (24, 25) dispatch a loading status on the AppContext hub and later close
 * it with success or error.
 */
package com.torravio.f24.euro.net;

import com.torravio.f24.euro.TorravioLibs.net.rest.RestListener;
import com.torravio.f24.euro.TorravioLibs.net.rest.RestRequest;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.JsonResponse.AdvertisingResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doStart;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Credentials;

import retrofit2.Response;

/**
 * A singleton header and basic URL request configuration
 * util per to F24 REST Server
 */
public class RestManager extends com.torravio.f24.euro.TorravioLibs.net.rest.RestManager {
    private static RestManager instance;
    /**
     * Static and only set inside configure, so configure must run before requestStart or the start
     * request carries null.
     */
    private static String platform;
    Integer retryCount;

    /**
     * Lazily creates the shared instance under the class lock. The constructor is public, so other
     * instances can still be made.
     */
    public static synchronized RestManager getInstance() {
        if(instance == null) instance = new RestManager();
        return instance;
    }

    public RestManager() { retryCount = 0; }

    /**
     * HTTPS until the start answer says otherwise; -Df24.apiSsl=false (set by the tests, whose
     * server replacement speaks plain HTTP) starts with HTTP.
     */
    static boolean sslByDefault() {
        // Example: with the property unset, getProperty gives null, which does not equal "false",
        // so the result is true (HTTPS). Only the exact lowercase string "false" gives HTTP.
        return !"false".equals(System.getProperty("f24.apiSsl"));
    }

    public void applyConnectionSettings() {
        // The stored preference overrides the default. When it asks for SSL, non-production builds
        // are still set up on the HTTP base. So only production with an SSL preference ends up on
        // HTTPS, and a false preference gives HTTP everywhere.
        if(com.torravio.f24.euro.helpers.AppHelper.getPrefBoolean("AppConnectionProtocol", sslByDefault())) {
            if(!com.torravio.f24.euro.ui.app.AppConstants.production) configure(false);
            else configure(true);
        } else configure(false);
    }

    public void configure(boolean isConnectionSSL) {
        if(isConnectionSSL) {
            // Retrofit base URLs must end in a slash so that relative paths in RestSchema such as
            // "start" resolve under the base.
            super.init(com.torravio.f24.euro.ui.app.AppConstants.ApiConfig.apiBaseHttps + "/");
        } else {
            super.init(com.torravio.f24.euro.ui.app.AppConstants.ApiConfig.apiBaseHttp + "/");
        }
        platform = "android";
        // Passed as a template with $ placeholders; this class does not fill them in.
        setUserAgent("Scoreline $VN/$VC ($DEVICE; OS $OS; $Wx$H@$DPI; $LANG)");
        // Added on every configure call, including the one handleStartResult makes when the
        // protocol changes.
        addHeader("F24-App-Id", "10");
        addHeader("F24-App-Version", com.torravio.f24.euro.ui.app.F24.packageInfo.versionName);
        addHeader("F24-Device-Platform", platform);
        // Three-letter ISO 639-2 code of the default locale, for example "eng" rather than "en".
        addHeader("F24-Device-Language", Locale.getDefault().getISO3Language());
    }

    public void requestStart() {
        // Id 1 with a null listener. Success therefore goes through the handleSuccess switch to
        // handleStartResult, and errors go through handleFailure to the start error handlers.
        enqueueWithArgs(1,
                null, new String[]{
                        platform,
                });
    }

    /**
     * The Authorization header uses the user's identity token as the username with an empty
     * password. Headers and AppContext are updated before message 101 is posted and the campaign
     * is requested, so those later steps run with the new session.
     */
    void handleStartResult(doStart start) {
        com.torravio.f24.euro.helpers.AppHelper.logDebug("*************************** START_RET ");
        boolean previousSsl;
        // previousSsl keeps the preference value, defaulting through sslByDefault, so a change in
        // the server's choice can be detected below.
        boolean ssl = previousSsl = com.torravio.f24.euro.helpers.AppHelper.getPrefBoolean("AppConnectionProtocol", sslByDefault());

        // HTTP auth header
        addPersistentHeader("Authorization", Credentials.basic(start.result.user.identity.token, ""));

        // Config
        com.torravio.f24.euro.net.AppContext.getInstance().setSession(start.result.session);
        // Replaces the defaults made in AppContext's constructor; applyResponse then receives the
        // whole result.
        com.torravio.f24.euro.net.AppContext.getInstance().setUser(start.result.user);
        com.torravio.f24.euro.net.AppContext.getInstance().setApplicationInfo(start.result.application);
        com.torravio.f24.euro.net.AppContext.getInstance().getStartManager().applyResponse(start.result);

        // Session auth (update)
        com.torravio.f24.euro.data.model.Session session = com.torravio.f24.euro.net.AppContext.getInstance().getSession();
        // The start answer may hold no session or no token; either case just leaves the
        // F24-Session-Auth header unadded.
        if(session != null) {
            String token = session.getToken();
            if(token != null)
                addPersistentHeader("F24-Session-Auth", token);
        }
        // Connection protocol (update)
        ssl = com.torravio.f24.euro.net.AppContext.getInstance().applicationInfo.isSslProtocol();
        // Only a change stores the preference and rebuilds the base URL. Example: preference unset
        // with HTTPS default, server says HTTP. previousSsl is true and ssl is false, so false is
        // saved and configure(false) runs.
        if(ssl != previousSsl) {
            com.torravio.f24.euro.helpers.AppHelper.putPrefBoolean("AppConnectionProtocol", ssl);
            configure(com.torravio.f24.euro.net.AppContext.getInstance().applicationInfo.isSslProtocol());
        }
        // Post new config
        com.torravio.f24.euro.ui.app.F24.sendMessage(
                com.torravio.f24.euro.ui.app.F24.mainHandler,
                101,
                null, 0, 0, 0L);
        // Runs after AppContext already holds the new user and session.
        com.torravio.f24.euro.net.AppContext.getInstance().getStartManager().checkPushToken();

        // Request new Adv campaign
        requestCampaign(start.result.application.getAdId());
    }

    /**
     * Reports a failed start that carries no server text, then clears stored cookies.
     */
    void handleStartError(int errorType) {
        com.torravio.f24.euro.helpers.AppHelper.logDebug("*************************** START_RET ERROR ");
        // Same message 101 as the success path, but with -1 and the error type where success
        // passes 0 and 0.
        com.torravio.f24.euro.ui.app.F24.sendMessage(
                com.torravio.f24.euro.ui.app.F24.mainHandler,
                101,
                null, -1, errorType, 0L);
        clearCookies();
    }

    /**
     * Like handleStartError, but posts the description and 100L in place of null and 0L.
     */
    void handleStartErrorMessage(int errorType, String description) {
        com.torravio.f24.euro.helpers.AppHelper.logDebug("*************************** START_RET ERROR: " + description);
        com.torravio.f24.euro.ui.app.F24.sendMessage(
                com.torravio.f24.euro.ui.app.F24.mainHandler,
                101,
                description, -1, errorType, 100L);
        clearCookies();
    }


    /*
     * Tracking
     */
    public void trackUrl(String url) {
        com.torravio.f24.euro.helpers.AppHelper.logDebug("F24RestManager track url: " + url);
        // Id 3 with no listener. handleSuccess and handleFailure have no case for 3, so a tracking
        // result is only logged.
        enqueueWithArgs(3,
                null, new String[]{
                        url
                });
    }

    /*
     * CAMPAIGN
     */
    public void requestCampaign(String adId) {
        // The full URL is built here because the campaign endpoint takes its URL from the caller.
        // A null adId would appear as the text "null" in the path.
        String url = com.torravio.f24.euro.ui.app.AppConstants.ApiConfig.adBaseUrl + "/campaign/" + adId;
        // On success, case 2 of handleSuccess stores the campaign; on failure, case 2 of
        // handleFailure sets it to null.
        enqueueWithArgs(2,
                null, new String[]{
                        url
                });
    }

    public void requestCompetitions(RestListener listener) {
        // No arguments; results go to the listener instead of the internal switch.
        super.enqueue(16, listener);
    }


    /*
     * MATCHES TODAY
     */
    public void requestMatchesToday(RestListener listener) {
        super.enqueue(4, listener);
    }


    /*
     * MATCHES BY DAY
     */
    public void requestMatchesForDay(RestListener listener, String day) {
        // The day goes both into the list and into the call arguments. The id-based requests below
        // follow the same pattern.
        List<String> reqs = new ArrayList<>();
        reqs.add(day);
        super.enqueueWithList(5, reqs, listener, day);
    }


    /*
     * MATCHES UPDATE
     */
    public void requestMatchesUpdate(RestListener listener, String update_time) {
        enqueueWithArgs(6,
                listener, update_time);
    }


    /*
     * MATCHES ODDS LIST
     */
    public void requestMatchesOdds(RestListener listener, String publisher) {
        enqueueWithArgs(7,
                listener, new String[]{
                        publisher,
                });
    }
    
    /*
     * MATCH LIVE UPDATES
     */
    
    public void requestMatchUpdate(RestListener listener, final int match_id) {
    	List<String> reqs = new ArrayList<>();
        // The int id becomes a String, the type every RestSchema path parameter is declared with.
        reqs.add(String.valueOf(match_id));
        super.enqueueWithList(8, reqs, listener, String.valueOf(match_id));
    }


    /*
     * MATCH ODDS
     */
    public void requestMatchOdds(RestListener listener, final int match_id, final String publisher) {
        List<String> reqs = new ArrayList<>();
        reqs.add(String.valueOf(match_id));
        // Only the match id goes into the list; the publisher is passed only as an extra argument.
        super.enqueueWithList(9, reqs, listener, String.valueOf(match_id), publisher);
    }


    /*
     * MATCH DETAILS
     */
    public void requestMatchDetails(RestListener listener, final int match_id) {
        List<String> reqs = new ArrayList<>();
        reqs.add(String.valueOf(match_id));
        super.enqueueWithList(10, reqs, listener, String.valueOf(match_id));
    }


    /*
     * MATCH ACTIONS
     */
    public void requestMatchActions(RestListener listener, final int match_id) {

        List<String> requests = new ArrayList<>();
        requests.add(String.valueOf(match_id));
        super.enqueueWithList(11, requests, listener, String.valueOf(match_id));
    }


    /*
     * MATCH PREDICTIONS
     */
     public void requestMatchPredictions(RestListener listener, final int match_id) {
         List<String> reqs = new ArrayList<>();
         reqs.add(String.valueOf(match_id));
         super.enqueueWithList(12, reqs, listener, String.valueOf(match_id));
     }
    /*
     * MATCHES ADD PREDICT
     */
     public void requestMatchPredictionsAdd(RestListener listener, final int matchId, final String team) {
         List<String> reqs = new ArrayList<>();
         reqs.add(String.valueOf(matchId));
         // As with odds, the team string travels only as an argument, not in the list.
         super.enqueueWithList(13, reqs, listener, String.valueOf(matchId), team);
     }
    /*
     * MATCH NOTIFICATION SET
     */

    public void requestMatchNotification(RestListener listener, final int match_id, final String n_set) {
        List<String> reqs = new ArrayList<>();
        reqs.add(String.valueOf(match_id));
        // Here both the id and the notification setting go into the list, so calls that differ
        // only in n_set also differ in their lists.
        reqs.add(n_set);
        super.enqueueWithList(15, reqs, listener, String.valueOf(match_id), n_set);
    }


    /*
     * COMPETITION FIXTURE
     */

    public void requestCompetitionFixture(RestListener listener, final int comp_id) {
        List<String> reqs = new ArrayList<>();
        reqs.add(String.valueOf(comp_id));
        super.enqueueWithList(17, reqs, listener, String.valueOf(comp_id));
    }


    /*
     * COMPETITION STANDINGS
     */

    public void requestCompetitionTable(RestListener listener, final int comp_id) {
        List<String> reqs = new ArrayList<>();
        reqs.add(String.valueOf(comp_id));
        super.enqueueWithList(18, reqs, listener, String.valueOf(comp_id));
    }
    
    
    /*
     * COMPETITION NOTIFICATIONS SET
     */	

	public void requestCompetitionNotification(RestListener listener, final int comp_id, final String n_set) {
		List<String> reqs = new ArrayList<>();
		reqs.add(String.valueOf(comp_id));
		reqs.add(n_set);
		super.enqueueWithList(19, reqs, listener, String.valueOf(comp_id), n_set);
	}

    public void requestTeamMatches(RestListener listener, final int team_id) {
        List<String> reqs = new ArrayList<>();
        reqs.add(String.valueOf(team_id));
        super.enqueueWithList(22, reqs, listener, String.valueOf(team_id));
    }
    
    
    /*
     * TEAM NOTIFICATIONS SET
     */
    public void requestTeamNotification(RestListener listener, final int team_id, final String n_set) {
        List<String> reqs = new ArrayList<>();
        reqs.add(String.valueOf(team_id));
        reqs.add(n_set);
        super.enqueueWithList(23, reqs, listener,String.valueOf(team_id), n_set);
    }


    /*
     * PUSH REGISTER
     */
    public void requestPushRegister(String token) {
        // Sends the loading status before enqueuing. notifyPushStatus later sends the matching
        // success or error for id 24 on the same hub.
        com.torravio.f24.euro.net.AppContext.getInstance().getApiClient().dispatch(
                com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus.NTFY_MSG_STATUS_API_LOADING,
                com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.createMessageForType(
                        24,
                        com.torravio.f24.euro.data.model.DATA_TYPES.MATCH_ALL) );

        // The listener must stay null so the response reaches cases 24 and 25 in handleSuccess and
        // handleFailure, which update NotificationsManager and end the loading status.
        enqueueWithList(
                24,
                new ArrayList<String>(),
                null /* Listener */,      // Listener must be null
                token
        );
    }


    /*
     * PUSH UNREGISTER
     */
    public void requestPushUnregister() {
        // Same loading dispatch as register, under id 25; the request itself carries an empty list
        // and no arguments.
        com.torravio.f24.euro.net.AppContext.getInstance().getApiClient().dispatch(
                com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus.NTFY_MSG_STATUS_API_LOADING,
                com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.createMessageForType(
                        25,
                        com.torravio.f24.euro.data.model.DATA_TYPES.MATCH_ALL) );

        enqueueWithList(
                25,
                new ArrayList<String>(),
                null /* Listener */,      // Listener must be null
                new String[]{}
        );
    }


    @Override
    public void handleSuccess(final RestRequest request, final RestListener listener, final int flags, final Response<?> response) {
        com.torravio.f24.euro.helpers.AppHelper.logDebug("*************************** F24RestManager SUCCESS " + com.torravio.f24.euro.ui.app.AppConstants.ApiConfig.getMethodName(request.requestId));
        response.raw().headers();
        // A listener receives the body unchanged. Only listener-less requests reach the switch,
        // where ids other than 1, 2, 24 and 25 are ignored.
        if(listener != null) {
            listener.onSuccess(
                    request,
                    response.body()
            );
        } else switch (request.requestId) {
            case 1:{
                // Casts on the assumption that id 1 always yields a doStart body.
                handleStartResult((doStart) response.body());
            } break;
            case 2: {
                AdvertisingResponse result = (AdvertisingResponse)response.body();
                com.torravio.f24.euro.net.AppContext.getInstance().campaignStore.setCampaign(result.result.campaign);
            } break;
            case 24 :
                // The manager is switched to enabled before API_SUCCESS is dispatched on the hub.
                com.torravio.f24.euro.net.AppContext.getInstance().getStartManager().enableNotifications();
                notifyPushStatus(request, com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus.NTFY_MSG_STATUS_API_SUCCESS); break;
            case 25 :
                com.torravio.f24.euro.net.AppContext.getInstance().getStartManager().disableNotifications();
                notifyPushStatus(request, com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus.NTFY_MSG_STATUS_API_SUCCESS); break;
        }
    }

    /**
     * Ends, for the listeners of requests 24 and 25, the loading status sent when the request went out.
     */
    void notifyPushStatus(RestRequest request, com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus status) {
        // Built with the same helper, MATCH_ALL type and request id as the loading message, so the
        // two refer to the same request.
        com.torravio.f24.euro.net.AppContext.getInstance().getApiClient().dispatch(status,
                com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.createMessageForType(
                        request.requestId,
                        com.torravio.f24.euro.data.model.DATA_TYPES.MATCH_ALL) );
    }

    @Override
    public void handleForbidden(final RestRequest request, final RestListener listener, final Response<?> response) {
        com.torravio.f24.euro.helpers.AppHelper.logDebug("*************************** F24RestManager FORBIDDEN ");

        // A 403 takes the same path as any other error code. A listener sees HTTP_FORBIDDEN, and
        // listener-less requests fall to handleFailure.
        notifyResponse(
                request,
                listener,
                HttpURLConnection.HTTP_FORBIDDEN,
                response
        );
    }


    /*
     * Handle known error codes
     */
    private void handleFailure(RestRequest request, int code, String message) {

        // Only requests without a listener reach this switch. Id 1 uses the text variant when a
        // message exists, and unknown ids are ignored.
        switch (request.requestId) {
            case 1 :
                if(message != null) handleStartErrorMessage(code, message);
                else handleStartError(code);
                break;
            case 24 :
            case 25 :
                // A failed register or unregister resets the manager's notification state and ends
                // the loading status with API_ERROR.
                com.torravio.f24.euro.net.AppContext.getInstance().getStartManager().resetNotifications();
                notifyPushStatus(request, com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus.NTFY_MSG_STATUS_API_ERROR); break;
            case 2 :
                // A failed campaign fetch leaves no campaign stored.
                com.torravio.f24.euro.net.AppContext.getInstance().campaignStore.setCampaign(null); break;
        }
    }

    @Override
    public void notifyResponse(final RestRequest request, final RestListener listener, final int code, final Response<?> response) {
        com.torravio.f24.euro.helpers.AppHelper.logDebug("*************************** F24RestManager ERROR " + request + ": " + Integer.valueOf(code).toString());
        // HTTP error codes carry no text, so listeners get null and id 1 goes to handleStartError
        // with the code.
        if (listener != null)
            listener.onError(
                    request,
                    code,
                    null
            );
        else handleFailure(request, code, null);
    }


    @Override
    public void handleException(final RestRequest request, final RestListener listener, final Throwable t) {
        // Prepare message
        com.torravio.f24.euro.helpers.AppHelper.logDebug("*************************** F24RestManager GenericError " + com.torravio.f24.euro.ui.app.AppConstants.ApiConfig.getMethodName(request.requestId) + " -> " + t.getMessage());
        String message = t.getMessage();
        // The throwable's message is used unless the device reports no network, in which case the
        // localized unavailable string replaces it.
        if(!com.torravio.f24.euro.helpers.AppHelper.isNetworkAvailable()) message = com.torravio.f24.euro.helpers.AppHelper.getResourceString(R.string.error_net_unavailable);

        // Listeners get code -1 while handleFailure gets 0. Example for id 1: no network gives
        // handleStartErrorMessage(0, unavailable text), but a null exception message with the
        // network up gives handleStartError(0).
        if (listener != null)
            listener.onError(
                    request,
                    -1,
                    message
            );
        else handleFailure(request, 0, message);
    }
}
