/*
 * Names the kinds of data the app handles: matches, match events, ranges, competitions, teams,
 * leagues, countries, favourites, tables, ads and all matches.
 */
package com.torravio.f24.euro.data.model;

public enum DATA_TYPES {
	
	                MATCH_DTYPE,
			        MATCH_EVENT_DTYPE,
			        RANGE_DTYPE,
                    COMPETITION_DTYPE,
					TEAM_DTYPE,
	                LEAGUE_DTYPES,
					COUNTRY_DTYPE,
	                FAVORITE_DTYPE,
                    TABLE_TYPE,
                    AD_TYPE,
                    MATCH_ALL
}
