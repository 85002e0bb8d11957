/*
 * Snapshot of one change to a match, copying the match id, status, result, result label and update
 * time when it is built. An event starts active with a notification pending, and dueTime starts at
 * creation time in milliseconds; MatchEventManager uses dueTime to time expiry.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.ui.model.ViewItem;
import com.torravio.f24.euro.data.model.MatchData;

public class MatchEvent extends Item {
    public int type;
    public int matchId;
    public int side;
    public boolean active;
    public boolean notifyPending;
    public String resultText;
    public long updated;
    public long dueTime;
    public ViewItem status;
    public ViewItem result;

    public MatchEvent(int type,MatchData matchData,int side) {
        this.type = type;
        matchId =matchData.id;
        this.side =side;
        this.active = true;
        this.notifyPending =true;
        this.resultText = matchData.getResult().label;
        this.updated = matchData.updated;
        this.dueTime = System.currentTimeMillis();
        this.status = matchData.getStatus();
        this.result = matchData.getResult();
    }
}
