/*
 * Creates and recycles the views for odds lists. createView picks a holder by view type: type 2
 * rows use CompactOddsRowHolder, which rebuilds a horizontal row of columns from an
 * OddsGroupItem's cells on every bind. Other types use OddsHeaderHolder, which shows the block
 * title, the bookmaker name or logo, and an optional sub-header of column labels. Holders are
 * inflated, wired with bindView and stored as the view tag, and bindItem runs for every position.
 * A click on a cell either opens the cell's action URL and records an odds action, or reports an
 * ad click.
 */
package com.torravio.f24.euro.ui.odds;

import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.OddInterface;
import com.torravio.f24.euro.net.AppContext;
import com.torravio.f24.euro.ui.app.AppConstants;
import com.torravio.f24.euro.ui.app.F24;
import com.torravio.f24.euro.helpers.AppHelper;

public class OddsViewFactory implements ViewFactory
{
    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int position, View v, ViewGroup parent, Object obj) {
        int type = adapter.getItemViewType(position);
        RowRenderer holder = null;
        // A tag of the wrong holder class throws and is caught, so a fresh view is built for the
        // current type.
        if (v != null) {
            try {
                if (type == 2)
                    holder = (CompactOddsRowHolder) v.getTag();
                else
                    holder = (OddsHeaderHolder) v.getTag();
            } catch (Exception e) {
                v = null;
            }
        }

        if (v == null) {
            if (type == 2) {
                holder = new CompactOddsRowHolder((OddsGroupItem)obj);
                v = holder.inflateView(inflater);
            }
            else {
                holder = new OddsHeaderHolder();
                v = holder.inflateView(inflater);
            }
            holder.bindView(v, adapter);
            v.setTag(holder);
        }

        if (holder != null)
            holder.bindItem(adapter, obj, position);
        return v;
    }

    private static class CompactOddsRowHolder implements RowRenderer
    {
        /**
         * The container that is cleared and refilled with one column per cell on every bind.
         */
        LinearLayout row;
        OddsGroupItem group;

        public CompactOddsRowHolder(OddsGroupItem group) {
            this.group = group;

        }

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.odds_compact, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            row = (LinearLayout)view.findViewById(R.id.row);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object obj, int position) {
            OddsGroupItem group = (OddsGroupItem)obj;

            row.setVisibility(View.VISIBLE);
            // Clearing is needed because a recycled row still holds the columns of the item it
            // showed before.
            row.removeAllViews();
            int cells = group.cells.size();
            // The 14dp and 10dp margins are converted to pixels, for example 28px and 20px at
            // density 2.0. They apply only to rows with a single cell.
            int leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, F24.resources.getDisplayMetrics());
            int rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, F24.resources.getDisplayMetrics());
            int hasName = 0;
            for (OddsCell o: group.cells) {
                // When both name and value are present, each text gets half the column's weight.
                // The builder's title cells have the value "", so they count as 2 as well.
                hasName = (o.name != null && o.value != null) ? 2 : 1;

                LinearLayout col = new LinearLayout(adapter.activity);
                col.setOrientation(LinearLayout.HORIZONTAL);
                // A weight of 1/cells gives equal columns, for example 1/3 each for three cells.
                col.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)1/cells));
                col.setBackgroundColor(o.backgroundColor);
                col.setGravity(Gravity.CENTER);

                String url;
                // An absolute http or https action is used as it is. Anything else is appended to
                // the API base. url is assigned exactly once on each branch so that the listener
                // below can capture it.
                if (o.action != null) {
                    if (o.action.startsWith("http://") || o.action.startsWith("https://"))
                        url = o.action;
                    else
                        url = AppConstants.ApiConfig.apiBaseHttp + o.action;
                    col.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.openUrl(url);
                            AppContext.getInstance().getCampaignStore().trackActions("odds");
                        }
                    });
                }
                else {
                    // A cell without an action is clickable only when the campaign store has an
                    // odds click URL, and that click is reported as an ad click.
                    if (AppContext.getInstance().getCampaignStore().hasClickUrl("odds")) {
                        col.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppContext.getInstance().getCampaignStore().onAdClicked("odds");
                            }
                        });
                    }
                }

                if (o.name != null) {
                    TextView name = new TextView(adapter.activity);
                    name.setText(o.name);
                    name.setTextColor(o.nameColor);
                    name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float)1/hasName);
                    // In a single-cell row the name sits on the left with margins and the value on
                    // the right. With several cells, the texts are centred.
                    if (cells == 1)
                        params.setMargins(leftMargin, 0, rightMargin, 1);
                    name.setLayoutParams(params);
                    if (cells > 1)
                        name.setGravity(Gravity.CENTER);
                    else
                        name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    col.addView(name);

                }
                if (o.value != null) {
                    TextView value = new TextView(adapter.activity);
                    value.setText(o.value);
                    value.setTextColor(o.valueColor);
                    value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    // With several cells, a value placed beside a name is left-aligned and a value
                    // on its own is centred. In a single-cell row the value is right-aligned.
                    if (cells > 1) {
                        if (hasName == 2)
                            value.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        else
                            value.setGravity(Gravity.CENTER);
                    }
                    else
                        value.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float)1/hasName);
                    if (cells == 1)
                        params.setMargins(leftMargin, 0, rightMargin, 1);
                    value.setLayoutParams(params);
                    col.addView(value);
                }

                row.addView(col);
            }
        }
    }

    private static class OddsHeaderHolder implements RowRenderer
    {
        /**
         * Caches the header views in bindView and fills them from an OddsHeaderItem on every bind.
         */
        TextView titleView;
        LinearLayout typeHeader;
        LinearLayout subHeader;
        LinearLayout headerBackground;
        SimpleDraweeView bookmakerLogo;
        TextView bookmakerView;

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.odds_header, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            titleView = (TextView)view.findViewById(R.id.headerTitle);
            bookmakerView = (TextView)view.findViewById(R.id.bookmakerName);
            headerBackground = (LinearLayout)view.findViewById(R.id.headerBackground);
            subHeader = (LinearLayout)view.findViewById(R.id.subHeader);
            typeHeader = (LinearLayout)view.findViewById(R.id.typeHeader);
            bookmakerLogo = (SimpleDraweeView)view.findViewById(R.id.bookmakerLogo);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object obj, int position) {
            OddsHeaderItem header = (OddsHeaderItem)obj;

            // The publisher key is the bookmaker's name and its value is a logo URL. When a URL
            // exists, the logo replaces the name text.
            bookmakerView.setText(header.publisher != null ? header.publisher.key : null);
            bookmakerView.setTextColor(header.titleForeground);
            String url = header.publisher != null ? header.publisher.value : null;
            if (url != null) {
                Uri uri = Uri.parse(url);
                bookmakerLogo.setImageURI(uri);
                bookmakerLogo.setVisibility(View.VISIBLE);
                bookmakerView.setVisibility(View.GONE);
            }
            else {
                bookmakerView.setVisibility(View.VISIBLE);
                bookmakerLogo.setVisibility(View.GONE);
            }

            headerBackground.setBackgroundColor(header.titleBackground);
            titleView.setText(header.title);
            titleView.setTextColor(header.titleForeground);
            // header is set only when OddsHeaderItem found odds assets, and oddsAssets is read
            // again here without a null check.
            if (header.header != null) {
                OddInterface oddInterface = AppContext.getInstance().getRequestDispatcher().oddsAssets;
                Integer background = oddInterface.getColor("header_background");
                if (background == null)
                    background = Color.WHITE;
                Integer foreground = oddInterface.getColor("header_foreground");
                if (foreground == null)
                    foreground = Color.BLACK;
                subHeader.setBackgroundResource(R.color.tuatara);
                subHeader.setBackgroundColor(background);
                subHeader.setVisibility(View.VISIBLE);
                // The old labels are removed before adding new ones, so a rebind does not
                // duplicate them.
                subHeader.removeAllViews();
                int cells = header.header.size();
                for (String str: header.header) {
                    TextView t = new TextView(adapter.activity);
                    t.setText(str);
                    t.setTextColor(foreground);
                    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    // Each label gets a weight of 1/cells, for example 1/3 each for three labels,
                    // which gives equal columns.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)1/cells);
                    params.gravity = Gravity.CENTER;
                    t.setLayoutParams(params);
                    t.setGravity(Gravity.CENTER);
                    subHeader.addView(t);

                }
            }
            else
                subHeader.setVisibility(View.GONE);
        }
    }
}
