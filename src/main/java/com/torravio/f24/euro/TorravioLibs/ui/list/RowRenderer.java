package com.torravio.f24.euro.TorravioLibs.ui.list;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Renders ListView rows for an item adapter.
 */
public interface RowRenderer {
    // binds an item to the row at the given position
    void bindItem(BaseItemAdapter adapter, Object item, int position);

    // binds a row view to its adapter
    void bindView(View row, BaseItemAdapter adapter);

    // view creation
    View inflateView(LayoutInflater inflater);
}
