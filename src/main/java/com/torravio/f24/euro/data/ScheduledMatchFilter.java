/*
 * Match filter that keeps only non-null items whose match reports itself as scheduled.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.data.model.MatchData;

class ScheduledMatchFilter extends MatchFilter {
    @Override
    public boolean containsItem(com.torravio.f24.euro.TorravioLibs.list.Item item) {
        if (item == null)
            return false;

        MatchData match = (MatchData) item;

        return match.isScheduled();
    }
}
