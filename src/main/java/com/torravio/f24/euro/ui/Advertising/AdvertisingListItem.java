/*
 * A list section that has only a header item titled by the event string and draws its rows as an
 * advertising layout whose front container height comes from the app scale factor; because it
 * claims no items, only the header reaches it.
 */
package com.torravio.f24.euro.ui.Advertising;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemList;
import com.torravio.f24.euro.TorravioLibs.ui.list.BaseItemAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;

public class AdvertisingListItem extends ItemList implements ViewFactory {


    public AdvertisingListItem(String event) {
        super();
        setHeader(new Item(0,event), 4);
        setRowStyle(this);
        this.setEnabled(true);
        limit = 0;
    }

    @Override
    public View createView(BaseItemAdapter adapter, LayoutInflater inflater, int index, View convertView, ViewGroup parent, Object item) {
        // A new view is inflated on every call and convertView is ignored, so recycled rows are
        // never reused here.
        View v = inflater.inflate(R.layout.advertising_list, null);
        RelativeLayout c = (RelativeLayout)v.findViewById(R.id.front);
        AppHelper.setViewHeight(c, AppHelper.getScaleFactor());
        return v;
    }

    @Override
    public boolean containsItem(Item item) {
        // Returning false means no incoming item is ever accepted into this list.
        return false;
    }
}
