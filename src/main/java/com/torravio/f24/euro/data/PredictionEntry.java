/*
 * Pairs a match id with its start time in seconds, the unit used by the store's age checks.
 */
package com.torravio.f24.euro.data;

class PredictionEntry {
    int startTime;
    int matchId;
}
