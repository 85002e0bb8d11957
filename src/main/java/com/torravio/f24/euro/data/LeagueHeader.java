package com.torravio.f24.euro.data;

import java.util.Date;

/**
 * Key of one league section of a day: the day, the league id and the league name.
 */
class LeagueHeader {
    Date day;
    int leagueId;
    String name;
}
