/*
 * Accepts only non-null items whose MatchData reports isPlaying; an item that is not MatchData
 * makes the cast throw.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.data.model.MatchData;

class PlayingMatchFilter extends MatchFilter {

    @Override
    public boolean containsItem(Item item) {

        if(item!=null && ((MatchData)item).isPlaying()) {
           return true;
        }

        return false;
    }
}
