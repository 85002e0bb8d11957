/*
 * Public int counts of games, over, under and a bar length, with an empty constructor.
 */
package com.torravio.f24.euro.data.model.Statistics;

public class UnderOver {
    public int games;
    public int over;
    public int bar_len;
    public int under;

    public UnderOver() { }
}
