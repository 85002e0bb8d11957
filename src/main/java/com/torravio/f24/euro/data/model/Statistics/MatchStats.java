/*
 * Groups string-array results and UnderOver entries keyed by Integer, a head-to-head
 * MatchesResponse and a ListStandings in public fields, with an empty constructor.
 */
package com.torravio.f24.euro.data.model.Statistics;

import com.torravio.f24.euro.data.model.JsonResponse.ListStandings;
import com.torravio.f24.euro.data.model.JsonResponse.MatchesResponse;

import java.util.HashMap;

public class MatchStats {
    public HashMap<Integer, String[]> results;
    public HashMap<Integer,UnderOver> under_over;
    public MatchesResponse head_to_head;
    public ListStandings standings;
    public MatchStats() { }

}
