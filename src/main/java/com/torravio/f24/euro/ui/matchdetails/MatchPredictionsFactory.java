/*
 * Builds the list rows for voting on a match outcome and for showing the vote results. The adapter
 * calls createView for each position, which reuses a recycled view only when its tag holds the
 * right holder class built for the same showResult mode; otherwise it inflates a new one. View
 * type 2 gets a PredictionRowHolder showing home, draw and guest areas, plus percentages, fill
 * arcs and vote counts in result mode; every other type gets a PredictionHeaderHolder showing a
 * title. Each holder is used in the order inflateView, then bindView to cache child views and
 * attach clicks, then bindItem for every position.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.app.TorravioApp;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.gFilledArc;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.helpers.AppHelper;

public class MatchPredictionsFactory implements ViewFactory {
    /**
     * Picks the voting layout or the result layout, and is copied into each holder so that views
     * built for the other mode are not reused.
     */
    boolean showResult;

    public MatchPredictionsFactory(boolean showResult) {
        this.showResult = showResult;
    }

    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int position, View v, ViewGroup parent, Object obj) {
        RowRenderer holder = null;
        int type = adapter.getItemViewType(position);
        // A tag of the wrong holder class throws ClassCastException, and a null tag fails on the
        // field read; both are caught. A mode mismatch also sets v to null, so all three cases
        // fall through to inflating a fresh view.
        if (v != null) {
            try {
                if (type == 2) {
                    holder = (PredictionRowHolder) v.getTag();
                    if (((PredictionRowHolder)holder).showResult != showResult)
                        v = null;
                }
                else {
                    holder = (PredictionHeaderHolder) v.getTag();
                    if (((PredictionHeaderHolder)holder).showResult != showResult)
                        v = null;
                }
            } catch (Exception e) {
                v = null;
            }
        }
        if (v == null) {
            if (type == 2)
                holder = new PredictionRowHolder(showResult);
            else
                holder = new PredictionHeaderHolder(showResult);
            // The holder must be stored as the tag after bindView, so that the next recycling pass
            // finds a holder whose child views are already cached.
            v = holder.inflateView(inflater);
            holder.bindView(v, adapter);
            v.setTag(holder);
        }
        if (holder != null)
            holder.bindItem(adapter, obj, position);
        return v;
    }

    /**
     * Caches the child views of one prediction row in bindView, and then rewrites them from a
     * MatchData on every bindItem.
     */
    static class PredictionRowHolder implements RowRenderer
    {
        TextView homeTeamName;
        TextView guestTeamName;
        View homeArea;
        View drawArea;
        View guestArea;
        gFilledArc homeFill;
        gFilledArc drawFill;
        gFilledArc guestFill;
        TextView homeBox;
        TextView drawBox;
        TextView guestBox;
        TextView homeVotes;
        TextView drawVotes;
        TextView guestVotes;
        View homeFilledArea;
        View drawFilledArea;
        View guestFilledArea;
        boolean showResult;

        public PredictionRowHolder(boolean showResult) {
            this.showResult = showResult;
        }

        @Override
        public View inflateView(LayoutInflater inflater) {
            // Both layouts must contain predictionH, predictionX and predictionG, because bindView
            // dereferences those views directly.
            return inflater.inflate(showResult ? R.layout.match_predictions_result : R.layout.match_predictions, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            homeTeamName = (TextView)view.findViewById(R.id.predictionTeamH);
            guestTeamName = (TextView)view.findViewById(R.id.predictionTeamG);

            homeArea = view.findViewById(R.id.predictionH);
            drawArea = view.findViewById(R.id.predictionX);
            guestArea = view.findViewById(R.id.predictionG);

            // The adapter itself becomes the click listener, so it must implement
            // View.OnClickListener or this cast throws.
            homeArea.setOnClickListener((View.OnClickListener) adapter);
            drawArea.setOnClickListener((View.OnClickListener) adapter);
            guestArea.setOnClickListener((View.OnClickListener) adapter);

            homeFill = (gFilledArc)view.findViewById(R.id.predictionHFill);
            drawFill = (gFilledArc)view.findViewById(R.id.predictionXFill);
            guestFill = (gFilledArc)view.findViewById(R.id.predictionGFill);

            homeBox = (TextView)view.findViewById(R.id.predictionHBox);
            drawBox = (TextView)view.findViewById(R.id.predictionXBox);
            guestBox = (TextView)view.findViewById(R.id.predictionGBox);

            homeFilledArea = view.findViewById(R.id.filledAreaH);
            drawFilledArea = view.findViewById(R.id.filledAreaX);
            guestFilledArea = view.findViewById(R.id.filledAreaG);

            homeVotes = (TextView)view.findViewById(R.id.predictionTeamHVotes);
            drawVotes = (TextView)view.findViewById(R.id.predictionTeamXVotes);
            guestVotes = (TextView)view.findViewById(R.id.predictionTeamGVotes);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object obj, int position) {
            MatchData match = (MatchData)obj;

            homeTeamName.setText(match.teamHome.fitName);
            guestTeamName.setText(match.teamGuest.fitName);

            // Tags 0, 1 and 2 mark the home, draw and guest areas for the adapter's click
            // listener, and they are reset on every bind.
            homeArea.setTag(0);
            drawArea.setTag(1);
            guestArea.setTag(2);
            if (showResult) {
                if (match.predictions != null) {
                    // Only the first entry of predictions.list is read, so the list must not be
                    // empty when predictions is set.
                    Integer h = match.predictions.list.get(0).h;
                    Integer d = match.predictions.list.get(0).d;
                    Integer g = match.predictions.list.get(0).g;
                    // Worked example: h=30, d=10 and g=10 give num=50, so the boxes show 60.0%,
                    // 20.0% and 20.0%. If all three counts are 0, the float division gives NaN,
                    // which is printed as NaN% and becomes a fill offset of 0.
                    int num  = h+d+g;
                    Float hPer = ((float) h/num)*100;
                    Float dPer = ((float)d/num)*100;
                    Float gPer = ((float)g/num)*100;
                    homeBox.setText(String.format("%.1f", hPer)+"%");
                    drawBox.setText(String.format("%.1f", dPer)+"%");
                    guestBox.setText(String.format("%.1f", gPer)+"%");
                    // intValue truncates the value, so 33.3% becomes a fill offset of 33.
                    homeFill.setFillOffset(hPer.intValue());
                    drawFill.setFillOffset(dPer.intValue());
                    guestFill.setFillOffset(gPer.intValue());
                    homeFilledArea.setVisibility(View.VISIBLE);
                    drawFilledArea.setVisibility(View.VISIBLE);
                    guestFilledArea.setVisibility(View.VISIBLE);

                    // Every area is reset to the neutral background and text colour first, because a
                    // recycled row may still carry the highlight from another match.
                    AppHelper.setViewBackground(homeFilledArea, R.color.whiteTwo, R.color.whiteTwo, true);
                    AppHelper.setViewBackground(drawFilledArea, R.color.whiteTwo, R.color.whiteTwo, true);
                    AppHelper.setViewBackground(guestFilledArea, R.color.whiteTwo, R.color.whiteTwo, true);
                    homeBox.setTextColor(TorravioApp.peekInstance().resources.getColor(R.color.black));
                    drawBox.setTextColor(TorravioApp.peekInstance().resources.getColor(R.color.black));
                    guestBox.setTextColor(TorravioApp.peekInstance().resources.getColor(R.color.black));
                    // highlight the most voted outcome
                    if (hPer > dPer && hPer > gPer) {
                        AppHelper.setViewBackground(homeFilledArea, R.color.orange, R.color.orange, true);
                        homeBox.setTextColor(TorravioApp.peekInstance().resources.getColor(R.color.whiteTwo));
                    }
                    if (dPer > hPer && dPer > gPer) {
                        AppHelper.setViewBackground(drawFilledArea, R.color.orange, R.color.orange, true);
                        drawBox.setTextColor(TorravioApp.peekInstance().resources.getColor(R.color.whiteTwo));
                    }
                    if (gPer > hPer && gPer > dPer) {
                        AppHelper.setViewBackground(guestFilledArea, R.color.orange, R.color.orange, true);
                        guestBox.setTextColor(TorravioApp.peekInstance().resources.getColor(R.color.whiteTwo));
                    }
                    // Each count is followed by the localized votes label, for example "30 votes".
                    homeVotes.setText(h.toString() + " " + F24.resources.getString(R.string.prediction_votes));
                    drawVotes.setText(d.toString() + " " + F24.resources.getString(R.string.prediction_votes));
                    guestVotes.setText(g.toString() + " " + F24.resources.getString(R.string.prediction_votes));
                }
                else {
                    // Without predictions, the boxes show dashes and every count shows 0. The
                    // fills, the filled areas and the colours are not touched in this branch.
                    homeBox.setText("-");
                    drawBox.setText("-");
                    guestBox.setText("-");
                    homeVotes.setText("0" + " " + F24.resources.getString(R.string.prediction_votes));
                    drawVotes.setText("0" + " " + F24.resources.getString(R.string.prediction_votes));
                    guestVotes.setText("0" + " " + F24.resources.getString(R.string.prediction_votes));
                }
            }
            else {
                // In voting mode only the box backgrounds are set. No percentages or counts are
                // written.
                AppHelper.setViewBackground(homeBox, R.color.veryPaleGreen, R.color.greentab, true);
                AppHelper.setViewBackground(drawBox, R.color.veryPaleGreen, R.color.greentab, true);
                AppHelper.setViewBackground(guestBox, R.color.veryPaleGreen, R.color.greentab, true);
            }
        }
    }

    /**
     * Shows a ListItem's text in the match_details_header layout. Its showResult field exists only
     * so that createView can compare modes.
     */
    private static class PredictionHeaderHolder implements RowRenderer
    {
        TextView nameView;
        boolean showResult;

        public PredictionHeaderHolder(boolean showResult)
        {
            this.showResult = showResult;
        }

        @Override
        public View inflateView(LayoutInflater inflater)
        {
            return inflater.inflate(R.layout.match_details_header, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            nameView = (TextView)view.findViewById(R.id.mdHeaderName);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object obj, int position)
        {
            ListItem item = (ListItem)obj;
            // When text is null, the view keeps whatever text it already has.
            if (item.text != null)
                nameView.setText(item.text);
        }
    }
}
