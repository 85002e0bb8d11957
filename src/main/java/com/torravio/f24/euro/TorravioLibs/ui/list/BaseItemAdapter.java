/*
 * Holds what row-building adapters need: the context, that same context as an Activity, and its
 * layout inflater.
 */
package com.torravio.f24.euro.TorravioLibs.ui.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base adapter holding the context, its activity and a layout inflater.
 */
public abstract class BaseItemAdapter extends BaseAdapter {
    public Context context;
    public Activity activity;
    protected LayoutInflater inflater;

    public BaseItemAdapter(Context context) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
