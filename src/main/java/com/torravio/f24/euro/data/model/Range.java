/*
 * Describes a day's window of matches with start and end values and reports whether another window
 * differs in start or end.
 */
package com.torravio.f24.euro.data.model;

public class Range {
    public static int F24TMatchesRangeTypeFirst  = 0x1;
    public static int F24TMatchesRangeTypeSecond = 0x2;
    public static int F24TMatchesRangeTypeThird  = 0x3;

    public int day;
    public int start = 0;
    public long end = 0;
    public int hour_new_day;

    public int type = 0;

    public int getType() {
        return type;
    }

    /**
     * True if either start or end differs; the int end is widened to long before comparing.
     */
    public boolean checkUpdate(int start, int end) {
        boolean res = false;
        if (this.start != start) res = true;
        if (this.end != end) res = true;

        return res;
    }

    /**
     * Compares start and end only when both ranges have the same day, so a different day always
     * gives false; range must be non-null.
     */
    public boolean checkUpdate(Range range) {
        boolean res = false;
        if (this.day == range.day) {
            if (this.start != range.start) res = true;
            if (this.end != range.end) res = true;
        }

        return res;
    }
}
