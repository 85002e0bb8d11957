/*
 * Holds one team's row in a league standings table and turns its position into a colour. The
 * colour comes either from the sent hex string via getPositionColor, or from a fixed per-instance
 * map of position ids to colour resources via getPositionColor1.
 */
package com.torravio.f24.euro.data.model;

import android.graphics.Color;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.R;

import java.util.HashMap;

public class TeamStandingInfo extends Item {
    public int team_id;
    public int position_id;
    public int league_id;
    public String position_name;
    public String position_color;
    public int type_id;
    public int points;
    public int points_games;
    public int games_played;
    public int record_wins;
    public int record_drawn;
    public int record_losses;
    public float winning_percentage;
    public int goals_forward;
    public int goals_against;
    public int goals_difference;

    public int position_rank;
    public int place;
    /**
     * Colour resource ids for positions 1 to 7; positions 1 and 4 share one colour, as do 6 and 7.
     */
    static final int POS_COLOR_1 = R.color.springGreen;
    static final int POS_COLOR_2 = R.color.springGreenTwo;
    static final int POS_COLOR_3 = R.color.lightLightGreen;
    static final int POS_COLOR_4 = R.color.springGreen;
    static final int POS_COLOR_5 = R.color.mossGreen;
    static final int POS_COLOR_6 = R.color.mediumPink;
    static final int POS_COLOR_7 = R.color.mediumPink;


    /**
     * Filled by the constructor for each instance with positions 1 to 7.
     */
    HashMap<Integer, Integer> colors = new HashMap<>();

    public TeamStandingInfo() {
        colors.put(1, POS_COLOR_1);
        colors.put(2, POS_COLOR_2);
        colors.put(3, POS_COLOR_3);
        colors.put(4, POS_COLOR_4);
        colors.put(5, POS_COLOR_5);
        colors.put(6, POS_COLOR_6);
        colors.put(7, POS_COLOR_7);
    }

    /**
     * Accepts the colour with or without a leading '#', so "ff0000" becomes "#ff0000". A null
     * or empty colour gives 0.
     */
    public int getPositionColor() {
        int c = 0;
        if (position_color != null && !position_color.isEmpty()) {
            String hex = "#";
            if (position_color.charAt(0) == '#')
                hex = position_color;
            else
                hex += position_color;

            // Color.parseColor throws IllegalArgumentException on a malformed string such as
            // "#zz".
            c = Color.parseColor(hex);
        }

        return c;
    }

    /**
     * Returns a colour resource id, not a colour int; e.g. position_id 5 gives R.color.mossGreen,
     * while 0, negative values or 8 give 0.
     */
    public int getPositionColor1() {
        int c = 0;
        if (position_id > 0 && colors.containsKey(position_id))
            c = colors.get(position_id);

        return c;
    }
}
