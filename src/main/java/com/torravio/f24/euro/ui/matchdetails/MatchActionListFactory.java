/*
 * Builds and recycles rows for the match-details action list. The adapter's item view type picks
 * the row kind: type 2 is an action row and every other type is a header row. createView reuses a
 * convertView whose tag already holds the matching RowRenderer. Otherwise it inflates a new
 * layout, lets the renderer cache its child views and stores the renderer as the view's tag, and
 * bindItem then fills the row from the item.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.TorravioLibs.ui.model.ViewItem;
import com.torravio.f24.euro.data.model.MatchAction;

public class MatchActionListFactory implements ViewFactory {
    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object object) {
        // The renderer that will bind this row; it stays null when a recycled view carries no tag,
        // and then binding is skipped.
        RowRenderer ah = null;

        View newView = null;
        int itemViewType = adapter.getItemViewType(position);

        if (convertView != null) {
            try {
                // The cast throws ClassCastException when the recycled view was built for the
                // other row type; the catch leaves newView null, so a fresh view is inflated
                // below.
                if (itemViewType == 2) {
                    ah = (ActionRowHolder) convertView.getTag();
                } else {
                    ah = (HeaderHolder) convertView.getTag();
                }

                // A reused row keeps its cached child views, so only bindItem has to run for it.
                newView = convertView;

            } catch (Exception ex) {
                // ignore holder
                if (itemViewType == 2) {
                    ah = new ActionRowHolder();
                } else {
                    ah = new HeaderHolder();
                }
            }
        }

        if (newView == null) {
            if (itemViewType == 2) {
                ah = new ActionRowHolder();
            } else {
                ah = new HeaderHolder();
            }

            // Order matters here: inflate first, then bindView caches the child views on the
            // holder, then setTag lets later calls find that holder through getTag.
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
     * Holds six child views, a minute, a name and an icon for the home side and the same three for
     * the guest side, and shows exactly one side per action.
     */
    private static class ActionRowHolder implements RowRenderer {
        TextView minuteHome;
        TextView nameHome;
        ImageView iconHome;

        TextView minuteGuest;
        TextView nameGuest;
        ImageView iconGuest;

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.match_details_action_row, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            minuteHome = (TextView) view.findViewById(R.id.mdMinuteH);
            nameHome = (TextView) view.findViewById(R.id.mdActionNameH);
            iconHome = (ImageView) view.findViewById(R.id.mdActionIconH);

            minuteGuest = (TextView) view.findViewById(R.id.mdMinuteG);
            nameGuest = (TextView) view.findViewById(R.id.mdActionNameG);
            iconGuest = (ImageView) view.findViewById(R.id.mdActionIconG);
        }

        @Override
        public void bindItem(BaseItemAdapter ia, Object item, int position) {
            MatchAction matchAction = (MatchAction) item;
            ViewItem vi = matchAction.getName();
            // team_offensive 1 fills and shows the home views and hides the guest views, and 2
            // does the reverse. Both sides are set every time because a recycled row may still
            // show the other side. For any other value neither side is touched, so the row keeps
            // what it showed before.
            if (matchAction.team_offensive == 1) {
                nameHome.setText(vi.label);
                // The name ViewItem's viewType is passed straight to setTextColor as the color
                // value, not as a resource id.
                nameHome.setTextColor(vi.viewType);
                minuteHome.setText(matchAction.getMinute());
                iconHome.setBackgroundResource(matchAction.getIconResourceId());

                minuteHome.setVisibility(View.VISIBLE);
                nameHome.setVisibility(View.VISIBLE);
                iconHome.setVisibility(View.VISIBLE);

                minuteGuest.setVisibility(View.GONE);
                nameGuest.setVisibility(View.GONE);
                iconGuest.setVisibility(View.GONE);

            } else if (matchAction.team_offensive == 2) {
                nameGuest.setText(vi.label);
                nameGuest.setTextColor(vi.viewType);
                minuteGuest.setText(matchAction.getMinute());
                iconGuest.setBackgroundResource(matchAction.getIconResourceId());

                minuteHome.setVisibility(View.GONE);
                nameHome.setVisibility(View.GONE);
                iconHome.setVisibility(View.GONE);

                minuteGuest.setVisibility(View.VISIBLE);
                nameGuest.setVisibility(View.VISIBLE);
                iconGuest.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Single-text header row; bindItem leaves the previous text in place when the item's text is
     * null, so a recycled header then keeps its old label.
     */
    private static class HeaderHolder implements RowRenderer {
        TextView nameView;

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.match_details_header, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            nameView = (TextView) view.findViewById(R.id.mdHeaderName);
        }

        @Override
        public void bindItem(BaseItemAdapter ia, Object item, int position) {
            ListItem headerItem = (ListItem) item;
            if (headerItem.text != null) {
                nameView.setText(headerItem.text);
            }
        }
    }
}
