/*
 * Keeps the latest Range for each day and reports whether a newly received range changes a known
 * one.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.app.events.ListenerHub;
import com.torravio.f24.euro.data.model.Range;

import java.util.HashMap;

public class RangeCache {

    protected final HashMap<Integer, Range> rangesByDay = new HashMap<>();
    ListenerHub messenger;

    public RangeCache(ListenerHub messenger) {
        this.messenger = messenger;
    }

    /**
     * Returns true only when a range for that day already exists and its checkUpdate accepts the
     * new one; the first range for a day is stored but returns false. An accepted update for day 0
     * first clears every other day.
     */
    public boolean updateRange(Range range) {
        Range r = rangesByDay.get(range.day);

        if (r != null) {
            if (r.checkUpdate(range)) {
                if (range.day == 0) {
                    rangesByDay.clear();
                }

                rangesByDay.put(range.day, range);
                return true;
            } else {
                return false;
            }
        }

        rangesByDay.put(range.day, range);
        return false;
    }

    public Range getRange(int day) {
        return rangesByDay.get(day);
    }


}
