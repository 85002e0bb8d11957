package com.torravio.f24.euro.data;

/**
 * One stored favourite match: its id, its start time in epoch seconds, and its type (0 favourite,
 * 1 removed).
 */
class FavoriteEntry {
    int matchId;
    int startTime;
    int type;
}
