/*
 * Builds and recycles rows for a match list keyed by the adapter's item view type: 0 is a header,
 * 1 a footer and 2 a head-to-head match row. A recycled view is reused when its tag holds the
 * right renderer. Otherwise a renderer inflates its layout, caches its child views in bindView and
 * is stored as the view's tag, and bindItem then fills the row.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.TorravioLibs.ui.model.ViewItem;
import com.torravio.f24.euro.data.model.MatchData;

/**
 * Factory class which provides views for the list
 */
public class MatchListRowFactory implements ViewFactory {
    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int position,
                           View convertView, ViewGroup parent, Object object) {
        RowRenderer ah = null;
        View newView = null;

        int itemViewType = adapter.getItemViewType(position);

        if (convertView != null) {
            // A failed cast, meaning the recycled view belongs to another row type, leaves newView
            // null so a fresh view is inflated below. Any other view type reuses the view as it is
            // with no renderer, so nothing is bound.
            switch (itemViewType) {
                case 0:
                case 1:
                    try {
                        ah = (HeaderFooterHolder) convertView.getTag();

                        newView = convertView;

                    } catch (Exception ex) {
                        // ignore holder
                        ah = new HeaderFooterHolder();
                    }
                    break;
                case 2:
                    try {
                        ah = (H2hRowHolder) convertView.getTag();

                        newView = convertView;

                    } catch (Exception ex) {
                        // ignore holder
                        ah = new H2hRowHolder();

                    }
                    break;
                default:
                    newView = convertView;
                    break;
            }
        }

        if (newView == null) {
            switch (itemViewType) {

                case 0:
                    // Type 0 uses the no-argument constructor, which falls back to
                    // match_details_header; type 1 gets the footer layout.
                    ah = new HeaderFooterHolder();
                    break;

                case 1:
                    ah = new HeaderFooterHolder(R.layout.match_list_footer);
                    break;

                case 2:
                    ah = new H2hRowHolder();
                    break;
            }

            newView = ah.inflateView(inflater);

            ah.bindView(newView, adapter);

            newView.setTag(ah);
        }

        if (ah != null) {
            ah.bindItem(adapter, object, position);
        }

        return newView;
    }

    /**
     * Shows one past meeting as the home and guest names, the result label and a "<start date> -
     * <competition name>" line; teamHome, teamGuest and competition must all be non-null.
     */
    public class H2hRowHolder implements RowRenderer {
        TextView homeTeamView;
        TextView guestTeamView;
        TextView competitionView;
        TextView resultView;

        @Override
        public View inflateView(LayoutInflater inflater) {
            View convertView = inflater.inflate(R.layout.matches_h2h_row, null);

            return convertView;
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            homeTeamView = (TextView) view.findViewById(R.id.teamHome);
            guestTeamView = (TextView) view.findViewById(R.id.teamGuest);
            resultView = (TextView) view.findViewById(R.id.result);
            competitionView = (TextView) view.findViewById(R.id.competition);
        }

        @Override
        public void bindItem(BaseItemAdapter ia, Object item, int position) {
            MatchData match = (MatchData) item;

            homeTeamView.setText(match.teamHome.fitName);
            guestTeamView.setText(match.teamGuest.fitName);

            ViewItem result = match.getResult();
            resultView.setText(result.label);
            competitionView.setText(match.getStartDate() + " - " + match.competition.name);
        }
    }

    /**
     * Serves both header and footer rows: layoutRes 0 selects match_details_header, and any
     * positive value is inflated as given. Both layouts need an mdHeaderName view, because
     * bindView looks it up for either.
     */
    private static class HeaderFooterHolder implements RowRenderer {
        int layoutRes;
        TextView nameView;

        public HeaderFooterHolder() {
            this.layoutRes = 0;
        }

        public HeaderFooterHolder(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        @Override
        public View inflateView(LayoutInflater inflater) {
            return layoutRes > 0 ? inflater.inflate(layoutRes, null) : inflater.inflate(R.layout.match_details_header, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            nameView = (TextView) view.findViewById(R.id.mdHeaderName);
        }

        @Override
        public void bindItem(BaseItemAdapter ia, Object item, int position) {
            ListItem headerItem = (ListItem) item;
            // A null text keeps the previous label, so a recycled row can still show its earlier
            // text.
            if (headerItem.text != null) {
                nameView.setText(headerItem.text);
            }
        }
    }
}
