/*
 * Describes one match event, such as a goal, card or penalty, and turns it into display pieces: a
 * minute label, an icon resource and a coloured name. type_id picks the icon and the fallback
 * label used when no player is named.
 */
package com.torravio.f24.euro.data.model;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.ui.model.ViewItem;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.ui.app.F24;

public class MatchAction extends Item {

	/**
	 * Values of type_id that getIconResourceId and getName switch on.
	 */
	public final static int TYPE_GOAL=1;		     //Goal
	public final static int TYPE_RED_CARD=2;
	public final static int TYPE_YELLOW_CARD=3;
	public final static int TYPE_OWN_GOAL=4;
	public final static int TYPE_PENALTY=5;
	public final static int TYPE_MISSED_PENALTY=6;


	public int minutes;
	public String player;
	/**
	 * -1 means no added time.
	 */
	public int minutes_add=-1;
	public int type_id;
	public  int team_offensive;
    public  int updated;

    /**
     * Formats the minute and any added time. For example, minutes 45 with minutes_add 2 gives
     * "45+2'", and with minutes_add -1 gives "45'".
     */
    public String getMinute() {
        Integer a=minutes;
        String out=a.toString();
        if(minutes_add!=-1){
            Integer b=minutes_add;
            out=a.toString()+"+"+b.toString();
        }
        return out+"'";
    }

    /**
     * Returns 0, meaning no icon, for a type_id outside the TYPE constants.
     */
    public int getIconResourceId() {
        int rid=0;
        switch(type_id){
            case TYPE_GOAL:
                rid= R.drawable.ico_match_event_goal;
                break;
            case TYPE_OWN_GOAL:
                rid= R.drawable.ico_match_event_owngoal;
                break;
            case TYPE_RED_CARD:
                rid= R.drawable.ico_match_event_card_red;
                break;
            case TYPE_YELLOW_CARD:
                rid=R.drawable.ico_match_event_card_yellow;
                break;
            case TYPE_MISSED_PENALTY:
                rid=R.drawable.ico_match_event_penalty_missed;
                break;
            case TYPE_PENALTY:
                rid=R.drawable.ico_match_event_penalty;
                break;
        }
        return rid;
    }

    /**
     * With no player, labels the event by its type in grey; an unknown type gets an empty label.
     * Otherwise it shows the player in black. viewType carries the colour here rather than a view
     * type.
     */
    public ViewItem getName() {
        ViewItem vi=new ViewItem();
        if(player==null || player.equals("")){
            vi.viewType= R.color.greyishTwo;
            switch(type_id) {
                case TYPE_GOAL:
                    vi.label = F24.appContext.getString(R.string.match_details_gol);
                    break;
                case TYPE_OWN_GOAL:
                    vi.label = F24.appContext.getString(R.string.match_details_own);
                    break;
                case TYPE_RED_CARD:
                    vi.label = F24.appContext.getString(R.string.match_details_red);
                    break;
                case TYPE_YELLOW_CARD:
                    vi.label = F24.appContext.getString(R.string.match_details_yel);
                    break;
                case TYPE_MISSED_PENALTY:
                    vi.label = F24.appContext.getString(R.string.match_details_mis);
                    break;
                case TYPE_PENALTY:
                    vi.label = F24.appContext.getString(R.string.match_details_pen);
                    break;
                default:
                    vi.label = "";
            }
        }else{
            vi.label = player;
            vi.viewType=R.color.black;
        }
        // resolve the color resource id into the actual color value
        if(vi.viewType > 0)
            vi.viewType = F24.appContext.getColor(vi.viewType);
        return  vi;
    }
}
