/*
 * Holds twelve notification options in a fixed order, each built from the three state values
 * passed to the constructor. The update methods recompute the enabled flags from per-match or
 * default masks fetched from the start manager, and getEnabledMask folds the enabled options back
 * into one bit mask.
 */
package com.torravio.f24.euro.data;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationSettings {

    public ArrayList<NotificationOption> options;

    int notify_states;
    HashMap<Integer,Integer> state_map;
    int favorite;

    public NotificationSettings(int notify_states,HashMap<Integer,Integer> state_map,int favorite) {
        this.options = new ArrayList<NotificationOption>();
        this.notify_states=notify_states;
        this.state_map=state_map;
        this.favorite=favorite;

        // The fields above must be set first because addOption reads them. Options with several
        // bits, such as 192 and 48, count as enabled only when every one of their bits is present.
        addOption(1048577, R.drawable.ico_goal_23,R.string.notifications_events_gol);
        addOption(2, R.drawable.ico_scorer,R.string.notifications_events_scorer);
        addOption(192, R.drawable.ico_yellow_card_23,R.string.notifications_events_yellow);
        addOption(48, R.drawable.ico_red_card_23,R.string.notifications_events_red);
        addOption(1024, R.drawable.ico_reminder_23,R.string.notifications_match_reminder);
        addOption(2048, R.drawable.ico_match_start_23,R.string.notifications_match_started);
        addOption(4096, R.drawable.ico_half_time_23,R.string.notifications_match_ht);
        addOption(8192, R.drawable.ico_second_half,R.string.notifications_match_sh);
        addOption(16384, R.drawable.ico_extra_time,R.string.notifications_match_et);
        addOption(65536, R.drawable.ico_match_end_23,R.string.notifications_match_ft);
        addOption(32768, R.drawable.ico_penalty_23,R.string.notifications_match_pen);
        addOption(131072, R.drawable.ico_match_post,R.string.notifications_match_scheduled);
    }

    public void addOption(int mask,int iconRes,int labelRes) {
        // Options added later also take their flags from the states stored at construction time.
        NotificationOption option = new NotificationOption(mask,iconRes,labelRes,notify_states,state_map,favorite);
        options.add(option);
    }


    public void enableAll() {
        // enableAll and disableAll change only enabled, leaving matchEnabled and favorite as they
        // were.
        for(NotificationOption option: options) {
            option.setEnabled(true);
        }
    }


    public void disableAll() {
        for(NotificationOption option: options) {
            option.setEnabled(false);
        }

    }

    public void updateForMatch(int state,int id) {

        // State 0 reads this match's own masks; any other state falls back to updateForStatus,
        // whose default masks cover states 1 and 2.
        if(state==0) {
            int mask = AppContext.getInstance().getStartManager().getItemMask(0,id,true);
            HashMap<Integer,Integer> states=AppContext.getInstance().getStartManager().getMatchMaskMap(id);

            for(NotificationOption option: options) {
                // Key 0 of the per-match map sets matchEnabled, while the item mask sets enabled.
                if(option.matches(states.get(0))) {
                    option.matchEnabled=true;
                } else {
                    option.matchEnabled =false;
                }

                if (option.matches(mask)) {
                    option.setEnabled(true);
                } else {
                    option.setEnabled(false);
                }
            }

        } else {
            updateForStatus(state);
        }
    }

    public void updateForStatus(int state) {
        int mask = 0;
        switch(state) {
            case 0:
                mask=AppContext.getInstance().getStartManager().getDefaultMask(0);
                break;
            case 1:
                mask=AppContext.getInstance().getStartManager().getDefaultMask(1);
                break;
            case 2:
                mask=AppContext.getInstance().getStartManager().getDefaultMask(2);
                break;
            default:
                // An unknown state leaves every option unchanged.
                return;
        }

        for(NotificationOption option: options) {
            if(option.matches(mask)) {
                option.setEnabled(true);
            } else {
                option.setEnabled(false);
            }
        }
    }

    public int getEnabledMask() {
        int mask=0;

        for(NotificationOption option: options) {
            if(option.enabled) {
                // The twelve masks share no bits, so passing the result back through matches
                // reproduces the same enabled flags. Example: goal (1048577) and red (48) enabled
                // give 1048625.
                mask = mask | option.mask;
            }
        }

        return mask;
    }

    public static String getEventLabel(int type_id) {
        String info="Info";
        // The cases are single values, so a combined option mask such as 192 returns "Info" while
        // 64 returns the yellow label.
        switch(type_id) {
            case 1:
                info=AppHelper.getResourceString(R.string.notifications_events_gol);
                break;
            case 2:
                info=AppHelper.getResourceString(R.string.notifications_events_scorer);
                break;
            case 16:
                info=AppHelper.getResourceString(R.string.notifications_events_red);
                break;
            case 64:
                info=AppHelper.getResourceString(R.string.notifications_events_yellow);
                break;
            case 1024:
                info=AppHelper.getResourceString(R.string.notifications_match_reminder);
                break;
            case 2048:
                info=AppHelper.getResourceString(R.string.notifications_match_started);
                break;
            case 4096:
                info=AppHelper.getResourceString(R.string.notifications_match_ht);
                break;
            case 8192:
                info=AppHelper.getResourceString(R.string.notifications_match_sh);
                break;
            case 16384:
                info=AppHelper.getResourceString(R.string.notifications_match_et);
                break;
            case 32768:
                info=AppHelper.getResourceString(R.string.notifications_match_pen);
                break;
            case 65536:
                info=AppHelper.getResourceString(R.string.notifications_match_ft);
                break;
            case 131072:
                info=AppHelper.getResourceString(R.string.notifications_match_scheduled);
                break;


        }
        return info;
    }
}
