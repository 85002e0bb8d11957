/*
 * Top-level envelope holding a time value and the matches odds result.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

public class doMatchesOddsResponse {
    long time;
    public MatchesOddsResponse result;
}
