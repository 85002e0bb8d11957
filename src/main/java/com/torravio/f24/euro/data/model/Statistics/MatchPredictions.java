/*
 * Data holder of three public int fields, with an empty constructor.
 */
package com.torravio.f24.euro.data.model.Statistics;

public class MatchPredictions {
    public int d;
    public int g;
    public int h;

    public MatchPredictions() { }
}
