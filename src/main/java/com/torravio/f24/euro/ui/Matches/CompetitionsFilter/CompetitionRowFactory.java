/*
 * Builds and recycles the rows of a list of competitions grouped under headers. A recycled view is
 * reused only when its tag holds a holder of the matching kind and, for competition rows, the same
 * mode. Otherwise a fresh layout is inflated, its children are found once and wired to the adapter
 * as click listener, and the holder is stored in the view's tag. bindItem runs on every call and
 * fills the row from the item. Mode 0 rows offer add/remove and favorite buttons, mode 2 rows show
 * the flag and make the whole row clickable, and other modes turn the selection icon into a
 * favorite indicator.
 */
package com.torravio.f24.euro.ui.Matches.CompetitionsFilter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.net.AppContext;

/**
 * Builds and recycles rows for the competitions filter list. Item view type 2 gets a competition
 * row and any other type gets a header. The mode given here becomes the mode of every
 * competition row.
 */
public class CompetitionRowFactory implements ViewFactory {

    /**
     * Compared with the mode of a recycled holder, so a single factory never reuses a row built
     * for a different mode.
     */
    int mode = 0;

    public CompetitionRowFactory(int mode)
    {
        this.mode = mode;
    }

    /**
     * Gives mode 0, the add/remove selection layout.
     */
    public CompetitionRowFactory()
    {
        mode = 0;
    }

    /**
     * Gets the holder from the recycled view's tag, or creates and inflates a new one, then always
     * binds the current item through that holder.
     */
    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int position, View view, ViewGroup parent, Object item) {

        View newView = null;
        RowRenderer holder = null;

        // The adapter's view type decides both which holder class is expected in the tag and which
        // one is created.
        int typeId = adapter.getItemViewType(position);

        if (view !=null) {
            newView = view;

            // A tag holding the other holder class throws a ClassCastException. A null tag on a
            // competition row throws when its mode is read. Both land in the catch and force a new
            // inflation.
            try
            {
                // Type 2 is a competition row, anything else is a header
                if (typeId == 2)
                {
                    holder = (CompetitionRowHolder) view.getTag();
                    CompetitionRowHolder competitionHolder = (CompetitionRowHolder) holder;
                    // Click listeners are wired per mode in bindView, so a view built for another
                    // mode must be discarded, not rebound.
                    if (mode!= competitionHolder.mode)
                        newView = null;
                }
                else holder = (CompetitionHeaderHolder) view.getTag();
            }
            catch (Exception ce)
            {
                newView = null;
                holder = null;
            }
        }

        // Inflates the layout and looks up the child views only for new rows, so lookups are not
        // repeated on recycling.
        if (newView == null) {
            if (typeId == 2)
                holder = new CompetitionRowHolder(mode);
            else
                holder = new CompetitionHeaderHolder();

            newView = holder.inflateView(inflater);
            holder.bindView(newView, adapter);
            // Keeps the holder in the tag so the next createView for this view can find it without
            // searching the children again.
            newView.setTag(holder);
        }

        // Update the item UI
        if( holder != null )
            holder.bindItem(adapter, item, position);

        return newView;

    }

    /**
     * Caches the child views of a competition row and fills them per item. The mode is fixed for
     * the holder's lifetime.
     */
    private static class CompetitionRowHolder implements RowRenderer {

        RelativeLayout competitionRow;

        Button selectionIcon;
        RelativeLayout selectionArea;
        Button favoriteIcon;
        Button notificationIcon;
        TextView compName;
        TextView countryName;
        SimpleDraweeView countryFlag;
        SimpleDraweeView countryFlagApp;

        int mode = 0;

        public CompetitionRowHolder(int mode)
        {
            super();
            this.mode = mode;
        }

        @Override
        public View inflateView(LayoutInflater inflater) {
            // Inflated without a parent, so the layout's root layout params are not applied here.
            return inflater.inflate(R.layout.comps_filter_row, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {

            competitionRow = (RelativeLayout)view.findViewById(R.id.competitionRow);
            selectionIcon = (Button)view.findViewById(R.id.compsFilterSelectionIcon);
            selectionArea = (RelativeLayout)view.findViewById(R.id.compsFilterSelectionArea);
            notificationIcon = (Button)view.findViewById(R.id.compsFilterNotificationIcon);
            favoriteIcon = (Button)view.findViewById(R.id.compsFilterFavoriteIcon);
            compName = (TextView)view.findViewById(R.id.compsFilterCompName);
            countryName = (TextView)view.findViewById(R.id.compsFilterCountryName);
            countryFlagApp =  (SimpleDraweeView) view.findViewById(R.id.countryFlagApp);
            countryFlag = (SimpleDraweeView) view.findViewById(R.id.countryFlag);

            // The adapter must implement View.OnClickListener or these casts throw. Its onClick
            // tells the views apart by id and reads the item from each view's tag.
            selectionIcon.setOnClickListener((View.OnClickListener) adapter);
            selectionArea.setOnClickListener((View.OnClickListener) adapter);
            // Mode 0 makes the favorite icon clickable. Every other mode makes the whole row
            // clickable instead, and bindItem then hides the favorite icon.
            if( mode== 0 )
                favoriteIcon.setOnClickListener((View.OnClickListener) adapter);
            else
                competitionRow.setOnClickListener((View.OnClickListener) adapter);

            notificationIcon.setOnClickListener((View.OnClickListener) adapter);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int position) {

            // A null item leaves every child view as it was last bound.
            CompetitionData data = (CompetitionData) item;

            if (data != null) {
                compName.setText(data.name);
                if( data.country!= null )
                    countryName.setText(data.country.name);

                // The click handler reads the competition back from these tags, so they must be
                // reset on every bind of a recycled row.
                selectionIcon.setTag(item);
                selectionArea.setTag(item);

                // countryFlag is hidden here and shown again only in the mode 2 branch. Without a
                // flag URL, both images are cleared, so a recycled row shows no other flag.
                if (data.country != null && data.country.getFlag() !=null) {
                    countryFlagApp.setImageURI(Uri.parse(data.country.getFlag()));
                    countryFlag.setImageURI(Uri.parse(data.country.getFlag()));
                    countryFlag.setVisibility(View.GONE);
                } else {
                    countryFlagApp.setImageURI((Uri) null);
                    countryFlag.setImageURI((Uri) null);
                }

                // The bell icon reflects the notification setting stored for this competition id,
                // re-read on each bind.
                if (AppContext.getInstance().getStartManager().hasCompetitionNotifications(data.id)) {
                    notificationIcon.setBackgroundResource(R.drawable.ico_row_notif_on_20);
                } else {
                    notificationIcon.setBackgroundResource(R.drawable.ico_row_notif_off_20);
                }
                notificationIcon.setTag(item);

                // In mode 0 a competition shown today is drawn at full alpha with a remove icon. A
                // hidden one is dimmed to alpha 75 of 255 with an add icon.
                if( mode== 0 ) {
                    selectionIcon.setVisibility(View.VISIBLE);
                    countryFlag.setVisibility(View.GONE);

                    if (data.isShowToday()) {
                        selectionIcon.setBackgroundResource(R.drawable.ico_remove_24);
                        // Alpha is set in both branches because a recycled row may still carry the
                        // dimmed color from a previous item.
                        compName.setTextColor(compName.getTextColors().withAlpha(255));
                        if( data.country!= null )
                            countryName.setTextColor(countryName.getTextColors().withAlpha(255));
                    } else {
                        compName.setTextColor(compName.getTextColors().withAlpha(75));
                        if( data.country!= null )
                            countryName.setTextColor(countryName.getTextColors().withAlpha(75));
                        selectionIcon.setBackgroundResource(R.drawable.ico_add_24);
                    }

                    if (data.isFavorite()) {
                        favoriteIcon.setBackgroundResource(R.drawable.ico_row_fav_on_20);
                    } else {
                        favoriteIcon.setBackgroundResource(R.drawable.ico_row_fav_off_20);
                    }
                    favoriteIcon.setTag(item);
                    countryFlagApp.setVisibility(View.VISIBLE);
                } else if (mode==2){
                    selectionIcon.setVisibility(View.GONE);
                    countryFlag.setVisibility(View.VISIBLE);
                    competitionRow.setTag(item);
                    selectionIcon.setBackgroundResource(R.drawable.flag_placeholder_20);
                    countryFlagApp.setVisibility(View.GONE);
                    compName.setTextColor(compName.getTextColors().withAlpha(255));
                    if( data.country!= null )
                        countryName.setTextColor(countryName.getTextColors().withAlpha(255));
                    favoriteIcon.setVisibility(View.GONE);
                } else {
                    selectionIcon.setVisibility(View.VISIBLE);
                    countryFlag.setVisibility(View.GONE);
                    competitionRow.setTag(item);
                    if (data.isFavorite()) {
                        selectionIcon.setBackgroundResource(R.drawable.ico_row_fav_on_20);
                    } else {
                        selectionIcon.setBackgroundResource(R.drawable.ico_row_fav_off_20);
                    }
                    compName.setTextColor(compName.getTextColors().withAlpha(255));
                    if( data.country!= null )
                        countryName.setTextColor(countryName.getTextColors().withAlpha(255));
                    favoriteIcon.setVisibility(View.GONE);
                    countryFlagApp.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Binds header rows from a ListItem: its text and an optional flag image.
     */
    private static class CompetitionHeaderHolder implements RowRenderer {

        TextView headerText;
        ImageView flagImage;

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.matches_list_header_competitions, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            headerText = (TextView)view.findViewById(R.id.matchesListHeaderText);
            flagImage = (ImageView)view.findViewById(R.id.countryFlag);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int position) {

            // Any failure, such as an item that is not a ListItem, is swallowed and leaves the
            // header showing its previous content.
            try {
                ListItem ditem = (ListItem) item;

                if (ditem.text != null)
                    headerText.setText(ditem.text);

                // A positive badgeCount is used directly as a drawable resource id and shows the
                // flag. Zero hides the flag, and a negative value leaves it as it was.
                if (ditem.badgeCount > 0) {
                    flagImage.setVisibility(View.VISIBLE);
                    flagImage.setBackgroundResource(ditem.badgeCount);
                } else if (ditem.badgeCount == 0) {
                    flagImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

        }

    }

}
