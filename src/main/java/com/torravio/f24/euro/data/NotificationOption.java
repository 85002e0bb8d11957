/*
 * One selectable notification kind: a bit mask with its icon and label resources, plus flags for
 * whether it is enabled, enabled for the current match (key 0 of state_map), and set for
 * favorites, each derived through matches.
 */
package com.torravio.f24.euro.data;

import java.util.HashMap;

public class NotificationOption {

    public int mask;
    public int iconRes;
    public int labelRes;
    public boolean enabled;
    public boolean matchEnabled;
    public boolean favorite;

    public NotificationOption(int mask,int iconRes,int labelRes,int notify_states,HashMap<Integer,Integer> state_map,int favorite) {
        this.mask = mask;
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.enabled = matches(notify_states);
        this.matchEnabled = (state_map!=null)?matches(state_map.get(0)):false;
        this.favorite = matches(favorite);
    }

    public boolean matches(int state) {
        // A state matches only if it contains every bit of mask. Example: mask 192 with state 64
        // gives 64, not 192, so the result is false; a zero mask matches any state.
        if((mask & state) == mask) {
            return  true;
        }

        return false;
    }


    public void setEnabled(boolean state) {
        this.enabled=state;
    }

    public void toggle() {
        this.enabled=!this.enabled;
    }

}
