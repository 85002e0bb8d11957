/*
 * Builds and reuses list row views for three view types reported by the adapter: section headers
 * (0), team filter rows (2), and rows inflated from a layout id carried by the item (3).
 * createView first tries to reuse a recycled view through the holder stored in its tag. A holder
 * of the wrong class, a filter row built under another mode, or a type-3 row from another layout
 * forces a fresh inflate. A new holder inflates its layout, looks up its child views once in
 * bindView and is stored as the tag; bindItem then refills the row on every call. filterMode,
 * fixed at construction, makes mode 2 show notification toggles and other modes show favorite
 * icons.
 */
package com.torravio.f24.euro.ui.competitions;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.net.AppContext;

public class CompetitionItemFactory implements ViewFactory {
    /**
     * Copied into each FilterRowHolder this factory creates; 2 selects the notification look of
     * filter rows, any other value the favorite look. The no-argument constructor leaves it at 0.
     */
    int filterMode = 0;

    public CompetitionItemFactory() {
        filterMode = 0;
    }

    public CompetitionItemFactory(int mode) {
        filterMode = mode;
    }

    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int id, View view, ViewGroup parent, Object item) {
        // The view type picks the holder class both when checking a recycled view and when
        // inflating a new one.
        int type = adapter.getItemViewType(id);
        RowRenderer itemViewHolder = null;
        View itemView = view;

        if (itemView != null) {
            // recreate the view holder (holds references to child view elements
            // by id for faster access) as necessary
            try {
                switch (type) {
                    case 0: // section header
                        // getTag returns the holder set when the view was inflated; a holder of
                        // another class throws ClassCastException, which the catch below turns
                        // into a fresh inflate.
                        itemViewHolder = (HeaderHolder) itemView.getTag();
                        break;
                    case 2: // filter row
                        itemViewHolder = (FilterRowHolder) itemView.getTag();
                        // The holder remembers the mode it was built with, so a row made under a
                        // different filterMode is dropped and rebuilt with this factory's mode.
                        if (((FilterRowHolder) itemViewHolder).filterType != filterMode)
                            itemView = null;
                        break;
                    case 3: // row with its own layout
                        itemViewHolder = (IdRowHolder) itemView.getTag();
                        // A recycled row inflated from another item's layout is inflated again.
                        if (((IdRowHolder) itemViewHolder).layoutId != ((Item) item).id)
                            itemView = null;
                }
            } catch (Exception e) {
                // Any failure here, such as a tag of another holder class or a null tag
                // dereferenced in cases 2 and 3, discards the recycled view so the branch below
                // inflates a new one.
                itemView = null;
            }
        }

        if (itemView == null) {
            // inflate, create new view holder and assign to the null view
            // (view can be null if the view was not created before or if its layout has changed)

            switch (type) {
                case 0:
                    itemViewHolder = new HeaderHolder();
                    break;
                case 2:
                    itemViewHolder = new FilterRowHolder(filterMode);
                    break;
                case 3:
                    // The holder reads the layout resource id from the item, so each distinct id
                    // gets its own inflated layout.
                    itemViewHolder = new IdRowHolder(item);
                    break;
            }

            itemView = itemViewHolder.inflateView(inflater);
            itemViewHolder.bindView(itemView, adapter);
            // Storing the holder in the tag lets the next call with this view skip inflation and
            // findViewById.
            itemView.setTag(itemViewHolder);
        }

        if (itemViewHolder != null) {
            // Runs for reused and new views alike, so every call rewrites the row contents from
            // the current item.
            itemViewHolder.bindItem(adapter, item, id);
        }

        return itemView;
    }

    /**
     * Shows a section title plus an optional flag drawable taken from the item's badgeCount.
     */
    private static class HeaderHolder implements RowRenderer {
        TextView headerText;
        ImageView flagView;

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.matches_list_header_competitions, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            headerText = (TextView) view.findViewById(R.id.matchesListHeaderText);
            flagView = (ImageView) view.findViewById(R.id.countryFlag);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int id) {
            ListItem sectionItem = (ListItem) item;

            // A null text leaves whatever text the reused view showed before.
            if (sectionItem.text != null) {
                headerText.setText(sectionItem.text);
            }
            // badgeCount carries a drawable resource id: a positive value shows it as the flag,
            // zero hides the flag, and a negative value leaves visibility as the previously bound
            // item set it.
            if (sectionItem.badgeCount > 0) {
                flagView.setBackgroundResource(sectionItem.badgeCount);
                flagView.setVisibility(View.VISIBLE);
            } else if (sectionItem.badgeCount == 0) {
                flagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the layout resource whose id is the item's id and binds nothing, so the row is
     * static; createView compares layoutId with the next item's id to decide reuse.
     */
    private static class IdRowHolder implements RowRenderer {
        int layoutId;

        public IdRowHolder(Object item) {
            layoutId = ((Item) item).id;
        }

        @Override
        public View inflateView(LayoutInflater inflater) {
            View view = inflater.inflate(layoutId, null);
            return view;
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int id) {
        }
    }

    /**
     * Renders one team as a filter row; filterType decides whether the row offers a favorite
     * selection icon or a notification toggle.
     */
    private static class FilterRowHolder implements RowRenderer {
        int filterType;
        RelativeLayout row;
        Button selectionIcon;
        Button notificationIcon;
        Button favoriteIcon;
        TextView compName;
        TextView countryName;
        SimpleDraweeView countryFlagApp;
        SimpleDraweeView countryFlag;

        public FilterRowHolder(int filterMode) {
            filterType = filterMode;
        }

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.comps_filter_row, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            row = (RelativeLayout) view.findViewById(R.id.competitionRow);
            selectionIcon = (Button) view.findViewById(R.id.compsFilterSelectionIcon);
            notificationIcon = (Button) view.findViewById(R.id.compsFilterNotificationIcon);
            favoriteIcon = (Button) view.findViewById(R.id.compsFilterFavoriteIcon);
            compName = (TextView) view.findViewById(R.id.compsFilterCompName);
            countryName = (TextView) view.findViewById(R.id.compsFilterCountryName);
            countryFlagApp = (SimpleDraweeView) view.findViewById(R.id.countryFlagApp);
            countryFlag = (SimpleDraweeView) view.findViewById(R.id.countryFlag);

            // The adapter is cast to View.OnClickListener, so it must implement that interface;
            // taps on the selection icon, notification icon and whole row all reach it, and the
            // tags set in bindItem tell it which team was tapped.
            selectionIcon.setOnClickListener((View.OnClickListener) adapter);
            notificationIcon.setOnClickListener((View.OnClickListener) adapter);
            row.setOnClickListener((View.OnClickListener) adapter);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int id) {
            // A null item leaves the reused row unchanged.
            TeamData teamData = (TeamData) item;

            if (teamData != null) {
                compName.setText(teamData.fitName);
                // Both flag views get the same image only when the country and its flag URL exist;
                // otherwise a reused row keeps its previous images.
                if (teamData.country != null && teamData.country.getFlag() != null) {
                    countryFlagApp.setImageURI(Uri.parse(teamData.country.getFlag()));
                    countryFlag.setImageURI(Uri.parse(teamData.country.getFlag()));
                }

                if(teamData.country != null) {
                    countryName.setText(teamData.country.name);
                }

                // Tagging the clickable views with the team lets the shared click listener find
                // the team from the tapped view.
                selectionIcon.setTag(item);

                // notification filter mode
                if (filterType == 2) {
                    // Notification mode: the selection icon and app flag are hidden, the plain
                    // flag and notification toggle shown.
                    row.setTag(item);

                    selectionIcon.setVisibility(View.GONE);
                    countryFlag.setVisibility(View.VISIBLE);
                    countryFlagApp.setVisibility(View.GONE);

                    // withAlpha(255) sets the text colors fully opaque.
                    compName.setTextColor(compName.getTextColors().withAlpha(255));
                    if (teamData.country != null) {
                        countryName.setTextColor(countryName.getTextColors().withAlpha(255));
                    }

                    notificationIcon.setVisibility(View.VISIBLE);
                    // The on/off icon is looked up from the start manager by team id on each bind,
                    // so it reflects the stored setting whenever the list rebinds.
                    if (AppContext.getInstance().getStartManager().hasTeamNotifications(teamData.id)) {
                        notificationIcon.setBackgroundResource(R.drawable.ico_row_notif_on_20);
                    } else {
                        notificationIcon.setBackgroundResource(R.drawable.ico_row_notif_off_20);
                    }

                    notificationIcon.setTag(item);
                    favoriteIcon.setVisibility(View.GONE);
                } else {
                    // Favorite mode: the selection icon and app flag are shown, the plain flag and
                    // notification toggle hidden.
                    row.setTag(item);

                    selectionIcon.setVisibility(View.VISIBLE);
                    countryFlag.setVisibility(View.GONE);
                    countryFlagApp.setVisibility(View.VISIBLE);

                    // The favorite flag chooses which icon the selection button shows.
                    if (teamData.isFavorite()) {
                        selectionIcon.setBackgroundResource(R.drawable.ico_row_fav_on_20);
                    } else {
                        selectionIcon.setBackgroundResource(R.drawable.ico_nav_fav_on_24);
                    }

                    compName.setTextColor(compName.getTextColors().withAlpha(255));

                    if (teamData.country != null) {
                        countryName.setTextColor(countryName.getTextColors().withAlpha(255));
                    }

                    notificationIcon.setVisibility(View.GONE);
                    favoriteIcon.setVisibility(View.GONE);
                }
            }
        }
    }
}
