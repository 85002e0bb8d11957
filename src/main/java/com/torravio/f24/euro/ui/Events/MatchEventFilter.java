/*
 * A list of match events that accepts every item, decides which to show by flag bits, and sorts
 * them newest first. When no flags are set, isAllowed lets every event through. Otherwise the
 * event's match must still exist: bits 2 and 4 restrict the competition, and bits 8, 16 and 32
 * each let one group of event types through. Types outside 1 to 7 are never blocked by type.
 */
package com.torravio.f24.euro.ui.Events;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.data.MatchEvent;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.net.AppContext;

import java.util.HashMap;

class MatchEventFilter extends ItemList {

    @Override
    public boolean containsItem(Item item) {
        // Every item is kept; showing or hiding happens in isAllowed.
        return true;
    }

    @Override
    public boolean isAllowed(Item i, HashMap referenceTime) {

        // With flags 0x14 (4 and 16), a type 1 event in a today competition is rejected because
        // bit 8 is clear, while a type 4 event passes.
        if (hasFlags()) {

            MatchEvent event = (MatchEvent)i;
            // An event whose match the dispatcher no longer holds is not shown.
            MatchData match = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem(event.matchId);
            if (match == null) return false;

            // popular competitions only
            if (hasFlag(2)) {
                if (!match.competition.isPopular()) {
                    return false;
                }
            }

            // today's competitions only
            if (hasFlag(4)) {
                if (!match.competition.isShowToday()) {
                    return false;
                }
            }

            // goal related events
            if (!hasFlag(8)) {

                if (event.type == 1
                        || event.type == 2
                        || event.type == 3 ) {

                    return false;
                }
            }

            // card events
            if (!hasFlag(16)) {

                if (event.type == 4
                        || event.type == 5) {

                    return false;
                }
            }

            // period events
            if (!hasFlag(32)) {

                if (event.type == 6
                        || event.type == 7
                      ) {

                    return false;
                }
            }

        }

        return true;
    }


    /**
     * Newest first: positive when lhs was updated earlier than rhs, negative when later, 0 when
     * equal.
     */
    @Override
    public int compare(Item lhs, Item rhs) {

        MatchEvent ll = (MatchEvent)lhs;
        MatchEvent rr = (MatchEvent)rhs;
        // Long.compare gives the sign without subtracting timestamps, so no overflow can flip the
        // order.
        return Long.compare(rr.updated, ll.updated);

    }
}
