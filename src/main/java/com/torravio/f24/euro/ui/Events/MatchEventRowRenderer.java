/*
 * Draws one match-event row, keeping a holder object in each view's tag. createView reuses the
 * holder found on convertView, or inflates the row, binds its subviews and tags it. bindItem then
 * fills the row from the event and from its match, which it looks up in the request dispatcher:
 * time since the event, competition, team names, status and result boxes, country flag, and a side
 * icon chosen by event type. A pending notification highlights the result box, or the period box
 * for period events.
 */
package com.torravio.f24.euro.ui.Events;

import android.net.Uri;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.TorravioLibs.ui.model.ViewItem;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.MatchEvent;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.net.AppContext;

public class MatchEventRowRenderer implements ViewFactory {

    /**
     * Holds the row's subviews; bindView must run before bindItem, because bindItem writes only
     * through these fields.
     */
    private static class MatchEventRowHolder implements RowRenderer {
        SimpleDraweeView flagView;
        TextView competitionView;
        TextView minutesView;
        TextView homeTeamView;
        TextView guestTeamView;
        TextView resultView;
        TextView periodView;
        LinearLayoutCompat competitionColorBar;
        TextView homeEventView, guestEventView;


        @Override
        public View inflateView(LayoutInflater inflater) {
            // Inflated with no parent, so the layout root is returned and attached nowhere.
            return inflater.inflate(R.layout.match_events_row, null );
        }

        @Override
        public void bindView(View view, BaseItemAdapter caller) {
            flagView = (SimpleDraweeView)view.findViewById(R.id.countryFlag);
            competitionView = (TextView)view.findViewById(R.id.eventsCountry);
            minutesView = (TextView)view.findViewById(R.id.eventsMinutes);
            homeTeamView = (TextView)view.findViewById(R.id.teamHome);
            guestTeamView = (TextView)view.findViewById(R.id.teamGuest);
            resultView = (TextView)view.findViewById(R.id.resultBox);
            periodView = (TextView)view.findViewById(R.id.periodBox);
            competitionColorBar= (LinearLayoutCompat)view.findViewById(R.id.competitionColor);
            homeEventView = (TextView)view.findViewById(R.id.homeEvent1);
            guestEventView = (TextView)view.findViewById(R.id.guestEvent1);
        }

        /**
         * Integer division drops the seconds: 3,723,000 ms gives 3723 s, that is 1 h and 2 min, so
         * "1h 2m " with a trailing space; 3,600,000 ms gives "1h ". Anything under 60,000 ms
         * returns null, and a negative input such as -120,000 ms gives the empty string.
         */
        public static String formatElapsed(long elapsedTime ) {
            long elapsedSeconds = elapsedTime / 1000;
            long elapsedHours = elapsedSeconds / 3600;
            long elapsedMinutes = elapsedSeconds % 3600 / 60;
            String result = null;
            if (elapsedHours != 0 || elapsedMinutes != 0) {
                result = "";
                if (elapsedMinutes > 0)
                    result = elapsedMinutes + "m ";
                if (elapsedHours > 0)
                    result = elapsedHours + "h " + result;
            }

            return result;
        }

        @Override
        public void bindItem(BaseItemAdapter caller, Object item, int index) {
            MatchEvent event = (MatchEvent) item;

            // The match, its competition, its country and both teams are read without null checks.
            // An event whose match the dispatcher no longer holds leaves the row as it is.
            MatchData match = (MatchData) AppContext.getInstance().getRequestDispatcher().getItem( event.matchId );
            if (match == null) return;
            // The time is measured from dueTime to now; a null label, meaning less than a minute,
            // shows the events_now text.
            String elapsedLabel = formatElapsed( System.currentTimeMillis() - event.dueTime );
            if (elapsedLabel == null)
                minutesView.setText(R.string.events_now);
            else
                minutesView.setText(elapsedLabel);

            competitionView.setText(match.competition.country.sname + " " + match.competition.name);
            homeTeamView.setText(match.teamHome.fitName);
            guestTeamView.setText(match.teamGuest.fitName);

            // The ViewItem fields carry view settings here: viewType holds a colour resource,
            // sortOrder a visibility value, and flags a background resource.
            ViewItem st = event.status;
            periodView.setText(st.label);
            periodView.setTextColor(caller.context.getResources().getColor(st.viewType));
            periodView.setVisibility(st.sortOrder);
            periodView.setBackgroundResource(st.flags);

            st = event.result;
            resultView.setText(st.label);
            resultView.setTextColor(caller.context.getResources().getColor(st.viewType));
            resultView.setVisibility(st.sortOrder);
            // The result box always gets the whiteTwo background, unlike the period box, which
            // takes its background from the status.
            resultView.setBackgroundResource(R.color.whiteTwo);

            this.competitionColorBar.setBackgroundColor(match.competition.getCompetitionColor());
            // Both side icons are hidden first, so a reused row does not keep the previous event's
            // icon.
            homeEventView.setVisibility(View.GONE);
            guestEventView.setVisibility(View.GONE);

            // When the country has no flag, the image view is left as it was.
            if (match.competition.country.getFlag()!=null) {
                Uri uri = Uri.parse(match.competition.country.getFlag());
                flagView.setImageURI(uri);
            }

            // types 6 and 7 are period events, highlighted on the period box
            if (event.type != 6 && event.type != 7) {
                // side -1 is the home team
                switch (event.type)  {
                    // Any side other than -1 draws on the guest view.
                    case 1:
                        if (event.side == -1) {
                            homeEventView.setVisibility(View.VISIBLE);
                            homeEventView.setBackgroundResource(R.drawable.ico_match_event_goal_12);
                        } else {
                            guestEventView.setVisibility(View.VISIBLE);
                            guestEventView.setBackgroundResource(R.drawable.ico_match_event_goal_12);
                        }
                        break;
                    case 2:
                        if (event.side == -1) {
                            homeEventView.setVisibility(View.VISIBLE);
                            homeEventView.setBackgroundResource(R.drawable.ico_match_event_goal_cancel_12);
                        } else {
                            guestEventView.setVisibility(View.VISIBLE);
                            guestEventView.setBackgroundResource(R.drawable.ico_match_event_goal_cancel_12);
                        }
                        break;

                    case 3:
                        if (event.side == -1) {
                            homeEventView.setVisibility(View.VISIBLE);
                            homeEventView.setBackgroundResource(R.drawable.ico_match_event_penalty_missed_12);
                        } else {
                            guestEventView.setVisibility(View.VISIBLE);
                            guestEventView.setBackgroundResource(R.drawable.ico_match_event_penalty_missed_12);
                        }
                        break;

                    case 4:
                        if (event.side == -1) {
                            homeEventView.setVisibility(View.VISIBLE);
                            homeEventView.setBackgroundResource(R.drawable.ico_red_card10);
                        } else {
                            guestEventView.setVisibility(View.VISIBLE);
                            guestEventView.setBackgroundResource(R.drawable.ico_red_card10);
                        }
                        break;

                    case 5:
                        if (event.side == -1) {
                            homeEventView.setVisibility(View.VISIBLE);
                            homeEventView.setBackgroundResource(R.drawable.ico_red_card_cancel_10);
                        } else {
                            guestEventView.setVisibility(View.VISIBLE);
                            guestEventView.setBackgroundResource(R.drawable.ico_red_card_cancel_10);
                        }
                        break;

                    default:
                        break;
                }

                // This highlight comes after the colours set above and overrides them, so it has
                // to stay last.
                if (event.notifyPending)  {
                    resultView.setBackgroundResource(R.drawable.z_border_matches_list_event);
                    resultView.setTextColor(caller.context.getResources().getColor(R.color.whiteTwo));
                }
            } else if (event.notifyPending)  {
                periodView.setBackgroundResource(R.drawable.z_border_matches_list_event);
                periodView.setTextColor(caller.context.getResources().getColor(R.color.whiteTwo));
            }


        }
    }
    /**
     * A null convertView, or one with a tag of another type, throws inside the try and leads to a
     * new inflate; a convertView whose tag is null is returned without binding.
     */
    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int index, View convertView, ViewGroup parent, Object item) {
        View v = null;

        MatchEventRowHolder holder = null;
        try {
            holder = (MatchEventRowHolder) convertView.getTag();
            v = convertView;
        } catch (Exception e) {
            v = null;
        }

        // inflate layout
        if ( v == null ) {
            holder = new MatchEventRowHolder();
            v = holder.inflateView(inflater);
            holder.bindView(v, adapter);
            v.setTag(holder);
        }
        if (holder != null)
            holder.bindItem(adapter, item, index);
        return v;
    }


}
