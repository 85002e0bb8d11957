/*
 * Retrofit declarations of the API endpoints; every call is GET. Most resolve against the base URL
 * set by RestManager.configure, while doCampaign and doTrack take their whole URL from the caller
 * through @Url. All path and query parameters are Strings, which is why RestManager converts int
 * ids with String.valueOf. Notification toggles, tracking and push calls return Call<String>,
 * while the data endpoints map to typed response models.
 */
package com.torravio.f24.euro.net;

import com.torravio.f24.euro.data.model.JsonResponse.AdvertisingResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doCompetitionTableResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doCompetitionsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doCountriesResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchActionsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchDetailsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchOddsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchPredictionsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchStatsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchUpdateResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchesOddsResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doMatchesResponse;
import com.torravio.f24.euro.data.model.JsonResponse.doStart;
import com.torravio.f24.euro.data.model.JsonResponse.doTeamsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RestSchema {

	@GET("start")
	Call<doStart> doStart(@Query("platform") String platform);

	@GET
	Call<AdvertisingResponse> doCampaign(@Url String url);

	@GET("countries")
	Call<doCountriesResponse> doCountries();

	@GET("competitions")
	Call<doCompetitionsResponse> doCompetitions();

	@GET("teams")
	Call<doTeamsResponse> doTeams();

	@GET("team/{team_id}/matches")
	Call<doMatchesResponse> doTeamMatches(@Path("team_id") String id);
	
	/**
	 * on_off is sent as notifications=..., with whatever value the caller passes as n_set.
	 */
	@GET("team/{team_id}/notifications/set")
	Call<String> doTeamNotification(@Path("team_id") String id, @Query("notifications")String on_off);

	@GET("competition/{competition_id}/fixtures")
	Call<doMatchesResponse> doCompetitionFixture(@Path("competition_id")String id);

	@GET("competition/{competition_id}/standings")
	Call<doCompetitionTableResponse> doCompetitionTable(@Path("competition_id") String id);

	@GET("competition/{competition_id}/notifications/set")
	Call<String> doCompetitionNotification(@Path("competition_id") String id, @Query("notifications")String on_off);

	@GET("match/{match_id}/updates")
	Call<doMatchUpdateResponse> doMatchUpdate(@Path("match_id") String id);

	/**
	 * The fixed query string stays in the relative URL; Retrofit fills only the match_id segment
	 * before it.
	 */
	@GET("match/{match_id}?fields=actions:predictions:statistics")
	Call<doMatchDetailsResponse> doMatchDetails(@Path("match_id") String id);

	@GET("match/{match_id}/actions")
	Call<doMatchActionsResponse> doMatchActions(@Path("match_id") String id);

	@GET("match/{match_id}/statistics")
	Call<doMatchStatsResponse> doMatchStats(@Path("match_id") String id);

	@GET("match/{match_id}/notifications/set")
	Call<String> doMatchNotification(@Path("match_id") String id, @Query("notifications")String on_off);

    @GET("match/{match_id}/predictions")
    Call<doMatchPredictionsResponse> doMatchPredictions(@Path("match_id") String id);

	/**
	 * The chosen side is sent as the mw query value, URL-encoded by Retrofit.
	 */
	@GET("match/{match_id}/predictions/add")
	Call<doMatchPredictionsResponse> doMatchPredictionsAdd(@Path("match_id") String id, @Query("mw") String won);

	/**
	 * Same response type as doMatchesToday, which has no day segment.
	 */
	@GET("matches/day/{dd}")
	Call<doMatchesResponse> doMatchesForDay(@Path("dd") String day);
	
	@GET("matches/day")
	Call<doMatchesResponse> doMatchesToday();

	@GET("matches/update/{update}")
	Call<doMatchesResponse> doMatchesUpdate(@Path("update") String time);

	/**
	 * Two path segments plus a fixed type=details query.
	 */
	@GET("match/{match_id}/odds/{publisher}?type=details")
	Call<doMatchOddsResponse> doMatchOdds(@Path("match_id") String matchId,@Path("publisher")String publisher);
	
	@GET("matches/odds/{publisher}")
	Call<doMatchesOddsResponse> doMatchesOdds(@Path("publisher")String publisher);

	@GET
	Call<String> doTrack(@Url String url);

	/**
	 * The push token is sent as a query value, so it is URL-encoded and appears in the request
	 * URL.
	 */
	@GET("notifications/push/attach")
	Call<String> doPushRegister(@Query("token") String apps);

	@GET("notifications/push/detach")
	Call<String> doPushUnregister();

}
