/*
 * Builds rows for a match description section: view type 2 gets a collapsible description row and
 * any other type a header with a title. A recycled view is reused when its tag holds a holder of
 * the expected class; otherwise a new layout is inflated, its child views looked up and the holder
 * stored as the tag, after which bindItem fills it on every call. The description row's expanded
 * state is kept in MatchDetailsAdapter.descriptionExpanded, so it survives rebinding.
 */
package com.torravio.f24.euro.ui.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.MatchData;

public class DescriptionItemFactory implements ViewFactory {
    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int id, View view, ViewGroup parent, Object item) {
        RowRenderer itemViewHolder;
        View itemView = view;

        // Type 2 selects DescriptionHolder; every other type selects DescriptionHeaderHolder.
        int type = adapter.getItemViewType(id);



        if (itemView != null) {
            // recreate the view holder (holds references to child view elements
            // by id for faster access) as necessary
            try {
                if (type == 2) {
                    itemViewHolder = (DescriptionHolder) itemView.getTag();
                } else {
                    // A view with no tag yields a null holder while itemView stays set, so that
                    // view is returned without inflation or binding.
                    itemViewHolder = (DescriptionHeaderHolder) itemView.getTag();
                }
            } catch (Exception e) {
                // The holder made here is replaced in the inflate branch below, since itemView is
                // cleared.
                if (type == 2)
                    itemViewHolder = new DescriptionHolder();
                else
                    itemViewHolder = new DescriptionHeaderHolder();
                itemView = null;
            }
        } else {
            // No recycled view: the holder is created by the inflate branch below.
            itemViewHolder = null;
        }

        if (itemView == null) {
            // inflate, create new view holder and assign to the null view
            // (view can be null if the view was not created before or if its layout has changed)

            if (type == 2)
                itemViewHolder = new DescriptionHolder();
            else
                itemViewHolder = new DescriptionHeaderHolder();

            itemView = itemViewHolder.inflateView(inflater);
            itemViewHolder.bindView(itemView, adapter);
            // The tag carries the holder so the next reuse of this view can skip inflation.
            itemView.setTag(itemViewHolder);
        }

        if (itemViewHolder != null) {
            itemViewHolder.bindItem(adapter, item, id);
        }

        return itemView;
    }

    /**
     * Shows the match description clipped to 4 lines, with the container and an arrow button
     * toggling the full text.
     */
    private static class DescriptionHolder implements RowRenderer {
        TextView descriptionText;
        ImageButton expandButton;
        LinearLayout descriptionContainer;


        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.match_description2, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            descriptionText = (TextView) view.findViewById(R.id.match_description);
            expandButton = (ImageButton) view.findViewById(R.id.expand_button);
            descriptionContainer = (LinearLayout) view.findViewById(R.id.description_container);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int id) {

            MatchData match = (MatchData) item;

            try {
                // The cast and any null dereference inside this try fail into the empty catch,
                // which leaves the row as it was.
                final MatchDetailsAdapter matchAdapter = (MatchDetailsAdapter) adapter;
                if (match.getDescription() != null) {

                    // The adapter's descriptionExpanded flag keeps the expanded state across
                    // rebinds, so a reused row opens fully again.
                    if (matchAdapter != null && matchAdapter.descriptionExpanded) {
                        // Integer.MAX_VALUE lifts the line limit; the collapsed state elsewhere is
                        // 4 lines.
                        descriptionText.setMaxLines(Integer.MAX_VALUE);
                    }

                    // A fresh listener replaces the previous one on each bind, capturing this
                    // row's views and the current adapter; it toggles the text and also records
                    // the choice in descriptionExpanded.
                    descriptionContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // More than 4 max lines means the text is expanded, so a tap collapses
                            // it back to 4.
                            if( descriptionText.getMaxLines() > 4 ) {
                                descriptionText.setMaxLines(4);
                                matchAdapter.descriptionExpanded = false;
                                expandButton.setBackgroundResource(R.drawable.icon_arrow_drop_down);
                            } else {
                                descriptionText.setMaxLines(Integer.MAX_VALUE);
                                matchAdapter.descriptionExpanded = true;
                                expandButton.setBackgroundResource(R.drawable.icon_arrow_drow_up);
                            }
                        }
                    });

                    // Toggles the text and arrow exactly like the container, but leaves
                    // descriptionExpanded untouched, so a later rebind follows the last container
                    // tap.
                    expandButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if( descriptionText.getMaxLines() > 4 ) {
                                descriptionText.setMaxLines(4);
                                expandButton.setBackgroundResource(R.drawable.icon_arrow_drop_down);
                            } else {
                                descriptionText.setMaxLines(Integer.MAX_VALUE);
                                expandButton.setBackgroundResource(R.drawable.icon_arrow_drow_up);
                            }
                        }
                    });

                    descriptionText.setText(match.getDescription());
                }
            } catch (Exception e){}
        }
    }

    /**
     * Shows the section title from the item's text.
     */
    private static class DescriptionHeaderHolder implements RowRenderer {
        TextView headerName;

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.match_details_header, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            headerName = (TextView) view.findViewById(R.id.mdHeaderName);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int id) {

            ListItem header = (ListItem) item;

            // A null text keeps the title already on a reused view.
            if (header.text != null) {
                headerName.setText(header.text);
            }
        }
    }
}
