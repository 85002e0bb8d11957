/*
 * Builds the header rows of the explore list, each showing a ListItem's text in the TextView of
 * explore_list_header. createView reuses the view passed in when its tag is a HeaderRowHolder.
 * Otherwise it inflates a new header, caches the text view and tags the view with the holder. The
 * item is bound on every call, so recycled headers show current text.
 */
package com.torravio.f24.euro.ui.competitions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.euro.TorravioLibs.list.ListItem;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.RowRenderer;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;

public class HeaderRowFactory implements ViewFactory {
    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int viewIndex, View targetView, ViewGroup parent, Object item) {
        View view = targetView;
        RowRenderer holder = null;
        int viewType = adapter.getItemViewType(viewIndex);
        // view type 2 gets no header holder
        if (targetView != null){
            try {
                // If the tag is not a HeaderRowHolder the cast throws, and the catch makes a fresh
                // holder and forces a new view.
                if (viewType != 2)
                    holder = (HeaderRowHolder) view.getTag();
            }catch (Exception E){
                if (viewType != 2)
                    holder = new HeaderRowHolder();
                view = null;
            }
        }
        if (view == null){

            if (viewType != 2)
                holder = new HeaderRowHolder();

            view = holder.inflateView(inflater);
            holder.bindView(view, adapter);
            view.setTag(holder);
        }
        if (holder != null)
            holder.bindItem(adapter, item, viewIndex);
        return view;

    }


    /**
     * Holds the header TextView that bindView found, so each bind only sets text.
     */
    private static class HeaderRowHolder implements RowRenderer{
        TextView headerView;

        @Override
        public View inflateView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.explore_list_header, null);
        }

        @Override
        public void bindView(View view, BaseItemAdapter adapter) {
            headerView = (TextView) view.findViewById(R.id.exploreHeaderName);
        }

        @Override
        public void bindItem(BaseItemAdapter adapter, Object item, int viewIndex) {
            try {
                ListItem row = (ListItem) item;
                // A null text keeps the previous header text on a recycled view.
                if (row.text != null)
                    headerView.setText(row.text);
            }catch (Exception E){
                // An item that is not a ListItem is only logged and does not stop the list from
                // drawing.
                AppHelper.logDebug(E.toString());
            }
        }
    }

}
