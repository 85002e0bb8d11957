/*
 * Holds one team's side of a match: goal counts by period, yellow and red card counts and a winner
 * flag. It compares two snapshots into update bits. The named goal readers use fixed indexes:
 * Goals 0, HT 1, FT 2, ET 3, Pen 4, FirstLeg 8 and Aggregate 9. cards holds yellow at index 0 and
 * red at index 1.
 */
package com.torravio.f24.euro.data.model;

import java.util.ArrayList;

public class TeamInfoMatch {
    public int team_id;
    public ArrayList<Integer> results;
    public ArrayList<Integer> cards;
    public boolean winner;

    /**
     * Bits returned by checkGoals and checkCards; each value is distinct, so card results can be
     * ORed together.
     */
    public static final int TeamUpdatedScore = 0x1;
    public static final int TeamUpdatedScoreRoolback = 0x2;
    public static final int TeamUpdatedYellowCards = 0x4;
    public static final int TeamUpdatedRedCards = 0x8;
    public static final int TeamUpdatedYellowCardsRollback = 0x10;
    public static final int TeamUpdatedRedCardsRollback = 0x20;

    /**
     * -1 marks a missing period so that a real 0 stays distinguishable; a negative period still
     * throws from ArrayList.get.
     */
    public int getPeriodGoalsInt(int period) {
        if (results == null || results.size() <= period) return -1;

        return results.get(period);
    }

    /**
     * A missing period gives an empty string, e.g. results of size 3 gives "" for PenGoals.
     */
    public String getPeriodGoals(int period) {
        if (results == null || results.size() <= period) return "";
        return results.get(period).toString();
    }

    /**
     * Index 0, or 0 when results is null or empty, unlike the period readers, which give -1 or "".
     */
    public int Goals() {
        return results != null && results.size() > 0 ? results.get(0) : 0;
    }

    public String HTGoals() {
        return getPeriodGoals(1);
    }

    public String FTGoals() {
        return getPeriodGoals(2);
    }

    public String ETGoals() {
        return getPeriodGoals(3);
    }

    public String PenGoals() {
        return getPeriodGoals(4);
    }


    public String AggregateGoals() {
        return getPeriodGoals(9);
    }

    public String FirstLegGoals() {
        return getPeriodGoals(8);
    }

    public int HTGoalsInt() {
        return getPeriodGoalsInt(1);
    }


    public int FTGoalsInt() {
        return getPeriodGoalsInt(2);
    }

    public int ETGoalsInt() {
        return getPeriodGoalsInt(3);
    }

    public int PenGoalsInt() {
        return getPeriodGoalsInt(4);
    }

    public int AggregateGoalsInt() {
        return getPeriodGoalsInt(9);
    }

    public int FirstLegGoalsInt() {
        return getPeriodGoalsInt(8);
    }


    /**
     * Red sits at index 1, so a one-element cards list gives 0 red.
     */
    public int redCards() {
        return cards != null && cards.size() > 1 ? cards.get(1) : 0;
    }

    public int yellowCards() {
        return cards != null && cards.size() > 0 ? cards.get(0) : 0;
    }


    /**
     * True when the winner flags differ between the two snapshots.
     */
    public boolean checkWinner(TeamInfoMatch other) {
        return this.winner != other.winner;
    }

    /**
     * Fewer goals here than in other gives TeamUpdatedScore, more gives the rollback flag, and
     * equal gives 0.
     */
    public int checkGoals(TeamInfoMatch other) {
        int res = 0;
        if (this.Goals() < other.Goals())
            res = TeamUpdatedScore;
        else if (this.Goals() > other.Goals())
            res = TeamUpdatedScoreRoolback;
        return res;
    }


    /**
     * Yellow and red are judged separately, so bits combine; more yellow and more red in other give
     * 0x4 | 0x8 = 0xC.
     */
    public int checkCards(TeamInfoMatch other) {
        int res = 0;
        if (this.yellowCards() < other.yellowCards())
            res |= TeamUpdatedYellowCards;
        else if (this.yellowCards() > other.yellowCards())
            res |= TeamUpdatedYellowCardsRollback;

        // Red is judged independently of yellow, e.g. yellow rising 1 to 2 while red falls 1 to 0
        // gives 0x4 | 0x20 = 0x24.
        if (this.redCards() < other.redCards())
            res |= TeamUpdatedRedCards;
        else if (this.redCards() > other.redCards())
            res |= TeamUpdatedRedCardsRollback;
        return res;
    }

}
