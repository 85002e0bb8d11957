/*
 * Builds or reuses a row view for one list item, given its adapter, inflater, position, old row
 * view, parent and item.
 */
package com.torravio.f24.euro.TorravioLibs.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {
    View createView(BaseItemAdapter adapter, LayoutInflater inflater, int position, View rowView, ViewGroup parent, Object item);
}
