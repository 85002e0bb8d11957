/*
 * Builds and recycles the rows of an explore list. createView picks a RowRenderer holder by the
 * adapter's view type and reuses the view passed in when its tag holds a matching holder.
 * Otherwise it has a new holder inflate a view, cache its child views and store itself as the
 * view's tag. Each holder then fills the row from the current item. Country rows and
 * competition/team rows send their clicks to the adapter, which must implement
 * View.OnClickListener, and tag the clicked views so the listener can tell which row was hit.
 */
package com.torravio.f24.euro.ui.competitions;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.data.model.CompetitionData;
import com.torravio.f24.euro.data.model.CountryData;
import com.torravio.f24.euro.data.model.TeamData;
import com.torravio.f24.euro.helpers.AppHelper;

public class ExploreRowFactory implements ViewFactory {

    /**
     * Decides what CompetitionRowHolder casts its items to: 0 means CompetitionData and any other
     * value means TeamData.
     */
    public int kind = 0;
    public ExploreRowFactory(int k){
        kind = k;
    }
    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int viewIndex, View targetView, ViewGroup parent, Object item) {
        View view = targetView;
        RowRenderer holder = null;
        int viewType = adapter.getItemViewType(viewIndex);
        if (targetView != null){
            try {
                // view types: 0 country row, 2 competition/team row, 3 raw layout row
                switch (viewType){
                    case 0:
                        holder = (CountryRowHolder) view.getTag();
                        break;
                    case 2:
                        holder = (CompetitionRowHolder) view.getTag();
                        // A holder from a factory of another kind would cast items to the wrong
                        // model, so such a view is dropped and inflated again.
                        if (((CompetitionRowHolder)holder).kind != kind){
                            view = null;
                        }
                        break;
                    case 3:
                        holder = (RawLayoutHolder) view.getTag();
                        // A recycled row inflated from another item's layout is inflated again.
                        if (((RawLayoutHolder)holder).layoutId != ((Item)item).id){
                            view = null;
                        }
                        break;
                }

            }catch (Exception E){
                // A tag that is not of the expected holder class makes the cast throw, and the
                // view is then rebuilt instead of reused.
                view = null;
            }
        }

        if (view == null){


            switch (viewType){
                case 0:
                    holder = new CountryRowHolder();
                    break;
                case 2:
                    holder = new CompetitionRowHolder(kind);
                    break;
                case 3:
                    holder = new RawLayoutHolder(item);
                    break;
            }

            // Inflation, child lookup and listener wiring happen once per new view; the tag lets a
            // later recycle find the holder without calling findViewById again.
            view = holder.inflateView(inflater);
            holder.bindView(view, adapter);
            view.setTag(holder);
        }
        if (holder != null){
            // Runs for reused and new views alike, so a recycled row always shows the current
            // item.
            holder.bindItem(adapter, item, viewIndex);}
        return view;

    }


    /**
     * Shows a country's name and flag from the country_row layout and tags the row with its list
     * position.
     */
    private static class CountryRowHolder implements RowRenderer{
        LinearLayout rowView;
        SimpleDraweeView flagView;
        TextView nameView;

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.country_row, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            nameView = (TextView) view.findViewById(R.id.countryName);
            flagView = (SimpleDraweeView) view.findViewById(R.id.countryFlag);
            rowView = (LinearLayout) view.findViewById(R.id.exploreCountryRow);
            rowView.setOnClickListener((View.OnClickListener) adapter);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int viewIndex) {
            try {
                CountryData row = (CountryData) item;
                // The click handler reads this Integer back to find the country node at that
                // position.
                rowView.setTag(viewIndex);
                // A null name or flag leaves the text or image from a previously bound item on a
                // recycled row.
                if (row.name != null) nameView.setText(row.name);
                if (row.getFlag() != null) flagView.setImageURI(Uri.parse(row.getFlag()));
            }catch (Exception E){
                // A failure, such as an item that is not CountryData, is only logged, and the row
                // keeps its earlier contents.
                AppHelper.logDebug(E.toString());
            }
        }
    }

    /**
     * Shows a competition or team name with a favourite button; the kind given at construction
     * decides which model the items are cast to.
     */
    private static class CompetitionRowHolder implements RowRenderer{
        RelativeLayout rowView;
        TextView nameView;
        public int kind = 0;
        RelativeLayout favoriteArea;
        Button favoriteButton;

        public CompetitionRowHolder(int k){
            kind = k;
        }
        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.explore_item_row, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            rowView = (RelativeLayout) view.findViewById(R.id.competitionRow);
            nameView = (TextView) view.findViewById(R.id.competitionName);

            favoriteArea = (RelativeLayout) view.findViewById(R.id.competitionFavoriteArea);
            // Three click targets go to the adapter: the favourite area, the button inside it, and
            // the whole row.
            favoriteArea.setOnClickListener((View.OnClickListener) adapter);

            favoriteButton = (Button) view.findViewById(R.id.competitionFavorite);
            favoriteButton.setOnClickListener((View.OnClickListener) adapter);

            rowView.setOnClickListener((View.OnClickListener) adapter);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int vi) {
            // Each clickable view carries the item itself, so the listener can cast its tag back
            // to the model without a lookup.
            rowView.setTag(item);
            favoriteButton.setTag(item);
            favoriteArea.setTag(item);
            if (kind == 0){
                CompetitionData row = (CompetitionData) item;
                if (row.name != null) nameView.setText(row.name);
                // Favourite items get the 20-size row icon and the others get the 24-size nav
                // icon.
                favoriteButton.setBackgroundResource(row.isFavorite() ? R.drawable.ico_row_fav_on_20 : R.drawable.ico_nav_fav_on_24);

            }else{
                TeamData row = (TeamData) item;
                // Team rows show fitName rather than name.
                if (row.fitName != null) nameView.setText(row.fitName);
                favoriteButton.setBackgroundResource(row.isFavorite() ? R.drawable.ico_row_fav_on_20 : R.drawable.ico_nav_fav_on_24);

            }
        }
    }

    /**
     * Inflates the layout whose resource id is the item's id; the layout is shown as it is, so
     * both bind methods have no body.
     */
    private static class RawLayoutHolder implements RowRenderer{
        /**
         * Stays -1 only until the constructor copies the item's id; createView compares it with
         * each new item to decide on reuse.
         */
        int layoutId = -1;

        public RawLayoutHolder(Object item){
            layoutId = ((Item)item).id;
        }

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(layoutId, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {

        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int vi) {

        }
    }

}
