/*
 * Lets the user pick one sound for each of five match events and stores the choice as an int
 * preference. onCreate reads each preference, using the first option as its default, and shows the
 * tick next to the matching option. onClick stores the tapped option, moves the tick within that
 * group and plays the sound as a preview. The goal group has three options; the goal-cancelled,
 * card, half-time and full-time groups have two each.
 */
package com.torravio.f24.euro.ui.Settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContent;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.ui.app.F24;

/**
 * Implements TabContent only with empty callbacks; its work happens in onCreate and onClick.
 */
public class SoundsSelectionActivity extends FragmentActivity implements View.OnClickListener, TabContent {

    Button closeButton;
    /**
     * One tick per option; within a group, at most one tick is visible at a time.
     */
    ImageView goal1Tick, goal2Tick, goal3Tick, goalCanceled1Tick, goalCanceled2Tick, card1Tick, card2Tick,
    halfTime1Tick, halfTime2Tick, fullTime1Tick, fullTime2Tick;

    String soundPrefix = "SettingsSound_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sounds_select_view);

        closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(this);


        LinearLayout sound1 = (LinearLayout) findViewById(R.id.profile_sounds_goal_1);
        sound1.setOnClickListener(this);
        // Falls back to soundGoal, so a user with no stored choice sees the first goal option
        // ticked.
        int selectedSound = AppHelper.getPrefInt("ProfileSoundGoal", F24.soundGoal);
        goal1Tick = (ImageView) findViewById(R.id.profile_sounds_goal_1_tick);
        // A tick is shown only on an exact match. If the stored value matches none of the group's
        // options, every tick in the group stays hidden.
        if (selectedSound == F24.soundGoal)
            goal1Tick.setVisibility(View.VISIBLE);
        else goal1Tick.setVisibility(View.INVISIBLE);

        LinearLayout sound2 = (LinearLayout) findViewById(R.id.profile_sounds_goal_2);
        sound2.setOnClickListener(this);
        goal2Tick = (ImageView) findViewById(R.id.profile_sounds_goal_2_tick);
        if (selectedSound == F24.soundGoalAlt)
            goal2Tick.setVisibility(View.VISIBLE);
        else goal2Tick.setVisibility(View.INVISIBLE);

        LinearLayout sound3 = (LinearLayout) findViewById(R.id.profile_sounds_goal_3);
        sound3.setOnClickListener(this);
        goal3Tick = (ImageView) findViewById(R.id.profile_sounds_goal_3_tick);
        if (selectedSound == F24.soundScorer)
            goal3Tick.setVisibility(View.VISIBLE);
        else goal3Tick.setVisibility(View.INVISIBLE);

        LinearLayout sound4 = (LinearLayout) findViewById(R.id.profile_sounds_goalc_1);
        sound4.setOnClickListener(this);
        // selectedSound is reused; each group reloads it before its own comparisons, so the order
        // of these reads matters.
        selectedSound = AppHelper.getPrefInt("ProfileSoundGoalCanceled", F24.soundGoalCancelled);
        goalCanceled1Tick = (ImageView) findViewById(R.id.profile_sounds_goalc_1_tick);
        if (selectedSound == F24.soundGoalCancelled)
            goalCanceled1Tick.setVisibility(View.VISIBLE);
        else goalCanceled1Tick.setVisibility(View.INVISIBLE);

        LinearLayout sound5 = (LinearLayout) findViewById(R.id.profile_sounds_goalc_2);
        sound5.setOnClickListener(this);
        goalCanceled2Tick = (ImageView) findViewById(R.id.profile_sounds_goalc_2_tick);
        // This key holds either the goal-cancelled sound or the red-card sound, whichever the user
        // chose for the goal-cancelled group.
        if (selectedSound == F24.soundRedCard)
            goalCanceled2Tick.setVisibility(View.VISIBLE);
        else goalCanceled2Tick.setVisibility(View.INVISIBLE);

        LinearLayout sound6 = (LinearLayout) findViewById(R.id.profile_sounds_card_1);
        sound6.setOnClickListener(this);
        // This key stores the card group's choice, either the whistle or the yellow card.
        selectedSound = AppHelper.getPrefInt("ProfileSoundGoalError", F24.soundWhistle);
        card1Tick = (ImageView) findViewById(R.id.profile_sounds_card_1_tick);
        if (selectedSound == F24.soundWhistle)
            card1Tick.setVisibility(View.VISIBLE);
        else card1Tick.setVisibility(View.INVISIBLE);

        LinearLayout sound7 = (LinearLayout) findViewById(R.id.profile_sounds_card_2);
        sound7.setOnClickListener(this);
        card2Tick = (ImageView) findViewById(R.id.profile_sounds_card_2_tick);
        if (selectedSound == F24.soundYellowCard)
            card2Tick.setVisibility(View.VISIBLE);
        else card2Tick.setVisibility(View.INVISIBLE);


        // Rereads the same key only to log it; the tick logic above already used it.
        Integer soundGoalError = AppHelper.getPrefInt("ProfileSoundGoalError", F24.soundWhistle);
        AppHelper.logDebug("SOUND default card " + soundGoalError.toString() + " c1: " +F24.soundWhistle+ " c2: " +F24.soundYellowCard);

        LinearLayout sound8 = (LinearLayout) findViewById(R.id.profile_sounds_ht_1);
        sound8.setOnClickListener(this);
        // Defaults to the first half-time option, so with no stored value halfTime1Tick is shown.
        selectedSound = AppHelper.getPrefInt("ProfileSoundHalfTime", F24.soundHalfTime);
        halfTime1Tick = (ImageView) findViewById(R.id.profile_sounds_ht_1_tick);
        if (selectedSound == F24.soundHalfTime)
            halfTime1Tick.setVisibility(View.VISIBLE);
        else halfTime1Tick.setVisibility(View.INVISIBLE);

        LinearLayout sound9 = (LinearLayout) findViewById(R.id.profile_sounds_ht_2);
        sound9.setOnClickListener(this);
        halfTime2Tick = (ImageView) findViewById(R.id.profile_sounds_ht_2_tick);
        if (selectedSound == F24.soundWhistle2)
            halfTime2Tick.setVisibility(View.VISIBLE);
        else halfTime2Tick.setVisibility(View.INVISIBLE);


        AppHelper.logDebug("SOUND default card " + soundGoalError.toString() + " c1: " +F24.soundHalfTime+ " c2: " +F24.soundWhistle2);


        LinearLayout sound10 = (LinearLayout) findViewById(R.id.profile_sounds_ft_1);
        sound10.setOnClickListener(this);
        // The full-time group compares against soundFullTime and soundWhistle3 with the same
        // default-to-first rule.
        selectedSound = AppHelper.getPrefInt("ProfileSoundFullTime", F24.soundFullTime);
        fullTime1Tick = (ImageView) findViewById(R.id.profile_sounds_ft_1_tick);
        if (selectedSound == F24.soundFullTime)
            fullTime1Tick.setVisibility(View.VISIBLE);
        else fullTime1Tick.setVisibility(View.INVISIBLE);

        LinearLayout sound11 = (LinearLayout) findViewById(R.id.profile_sounds_ft_2);
        sound11.setOnClickListener(this);
        fullTime2Tick = (ImageView) findViewById(R.id.profile_sounds_ft_2_tick);
        if (selectedSound == F24.soundWhistle3)
            fullTime2Tick.setVisibility(View.VISIBLE);
        else fullTime2Tick.setVisibility(View.INVISIBLE);
    }



    /**
     * Each option case writes the preference, then sets every tick in its group explicitly (one
     * visible, the rest invisible), then plays the chosen sound. The screen stays consistent with
     * storage without being reloaded.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Example: a tap here stores soundGoal under "ProfileSoundGoal", shows goal1Tick,
            // hides goal2Tick and goal3Tick, and plays soundGoal.
            case R.id.profile_sounds_goal_1:
                AppHelper.putPrefInt("ProfileSoundGoal", F24.soundGoal);
                goal1Tick.setVisibility(View.VISIBLE);
                goal2Tick.setVisibility(View.INVISIBLE);
                goal3Tick.setVisibility(View.INVISIBLE);

                AppHelper.playSoundById(F24.soundGoal);
                break;
            case R.id.profile_sounds_goal_2:
                AppHelper.putPrefInt("ProfileSoundGoal",F24.soundGoalAlt);
                goal1Tick.setVisibility(View.INVISIBLE);
                goal2Tick.setVisibility(View.VISIBLE);
                goal3Tick.setVisibility(View.INVISIBLE);

                AppHelper.playSoundById(F24.soundGoalAlt);
                break;
            case R.id.profile_sounds_goal_3:
                AppHelper.putPrefInt("ProfileSoundGoal", F24.soundScorer);
                goal1Tick.setVisibility(View.INVISIBLE);
                goal2Tick.setVisibility(View.INVISIBLE);
                goal3Tick.setVisibility(View.VISIBLE);

                AppHelper.playSoundById(F24.soundScorer);
                break;
            // Both goal-cancelled options share one key, so this choice replaces the red-card
            // choice.
            case R.id.profile_sounds_goalc_1:
                // GOAL CANCELED
                AppHelper.putPrefInt("ProfileSoundGoalCanceled",F24.soundGoalCancelled);
                goalCanceled1Tick.setVisibility(View.VISIBLE);
                goalCanceled2Tick.setVisibility(View.INVISIBLE);

                AppHelper.playSoundById(F24.soundGoalCancelled);
                break;

            case R.id.profile_sounds_goalc_2:
                // RED CARD
                AppHelper.putPrefInt("ProfileSoundGoalCanceled",F24.soundRedCard);
                goalCanceled1Tick.setVisibility(View.INVISIBLE);
                goalCanceled2Tick.setVisibility(View.VISIBLE);

                AppHelper.playSoundById(F24.soundRedCard);
                break;
            // The card group writes to "ProfileSoundGoalError", the key onCreate reads for
            // card1Tick and card2Tick.
            case R.id.profile_sounds_card_1:
                // Whistle SOUND
                AppHelper.putPrefInt("ProfileSoundGoalError",F24.soundWhistle);
                card1Tick.setVisibility(View.VISIBLE);
                card2Tick.setVisibility(View.INVISIBLE);

                AppHelper.playSoundById(F24.soundWhistle);
                break;
            case R.id.profile_sounds_card_2:
                // Yellow Card SOUND
                AppHelper.putPrefInt("ProfileSoundGoalError",F24.soundYellowCard);
                card1Tick.setVisibility(View.INVISIBLE);
                card2Tick.setVisibility(View.VISIBLE);

                AppHelper.playSoundById(F24.soundYellowCard);
                break;
            // Half-time choices overwrite each other under "ProfileSoundHalfTime".
            case R.id.profile_sounds_ht_1:
                // Half Time SOUND
                AppHelper.putPrefInt("ProfileSoundHalfTime",F24.soundHalfTime);
                halfTime1Tick.setVisibility(View.VISIBLE);
                halfTime2Tick.setVisibility(View.INVISIBLE);

                AppHelper.playSoundById(F24.soundHalfTime);
                break;
            case R.id.profile_sounds_ht_2:
                // Whistle 2 SOUND
                AppHelper.putPrefInt("ProfileSoundHalfTime",F24.soundWhistle2);
                halfTime1Tick.setVisibility(View.INVISIBLE);
                halfTime2Tick.setVisibility(View.VISIBLE);

                AppHelper.playSoundById(F24.soundWhistle2);
                break;
            // Full-time choices overwrite each other under "ProfileSoundFullTime".
            case R.id.profile_sounds_ft_1:
                // FULL TIME 1 SOUND
                AppHelper.putPrefInt("ProfileSoundFullTime",F24.soundFullTime);
                fullTime1Tick.setVisibility(View.VISIBLE);
                fullTime2Tick.setVisibility(View.INVISIBLE);

                AppHelper.playSoundById(F24.soundFullTime);
                break;
            case R.id.profile_sounds_ft_2:
                // FULL TIME 2 SOUND
                AppHelper.putPrefInt("ProfileSoundFullTime",F24.soundWhistle3);
                fullTime1Tick.setVisibility(View.INVISIBLE);
                fullTime2Tick.setVisibility(View.VISIBLE);

                AppHelper.playSoundById(F24.soundWhistle3);
                break;
            // Closing only finishes the activity; every choice has already been saved when it was
            // tapped.
            case R.id.close:
                this.finish();
                break;
            default:
                break;
        }

    }

    /**
     * These TabContent callbacks have empty bodies here.
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onPositionChanged(int position) {

    }
}
