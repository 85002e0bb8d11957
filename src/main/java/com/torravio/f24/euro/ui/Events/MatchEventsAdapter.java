/*
 * Adapter behind the events list, holding its rows in a MatchEventFilter. The constructor sets the
 * row renderer, adds bit 4 and the caller's bits, caps the list at 200, registers a listener for
 * match-event messages with id 28, and seeds the list from the match event manager's buffer.
 * resolveResult puts each incoming event into the filter, onReset unregisters the listener, and
 * stopResults clears both the buffer and the list. Count, item, id and view lookups all go through
 * the filter.
 */
package com.torravio.f24.euro.ui.Events;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.ui.list.DataListAdapter;
import com.torravio.f24.euro.TorravioLibs.ui.list.ViewFactory;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContentListener;
import com.torravio.f24.euro.data.MatchEvent;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.net.AppContext;

import java.util.ArrayList;

public class MatchEventsAdapter extends DataListAdapter implements AdapterView.OnItemClickListener {
    public MatchEventFilter events = new MatchEventFilter();
    MessageListener source;

    public MatchEventsAdapter(Context context, TabContentListener tcl, int flags)  {

        super(context, tcl);
        this.events.setRowStyle(new MatchEventRowRenderer());
        // Bit 4 is always set, so the filter's flag checks, including the match lookup, always
        // run.
        this.events.addFlag(4);
        this.events.addFlag(flags);
        this.events.limit = 200;

        // register for notifications
        source = new MessageListener();
        // The listener key must match the one removeListener uses in onReset.
        source.addFilter(ItemRegistry.createMessageForType(28, DATA_TYPES.MATCH_EVENT_DTYPE));
        AppContext.getInstance().getApiClient().addListener("MatchEventAdapter", source);

        // show what is already buffered
        ArrayList<MatchEvent> all = (ArrayList<MatchEvent>) AppContext.getInstance().getMatchEventManager().getEvents();
        for (MatchEvent e : all) {
            this.events.replaceItem(e);
        }

        addResult(0, this.events, null);
    }

    @Override
    public void stopResults() {
        // The buffered events go too, so they do not come back on the next open.
        ArrayList<MatchEvent> all = (ArrayList<MatchEvent>) AppContext.getInstance().getMatchEventManager().getEvents();
        // The list is locked on the object itself and cleared in place, so the manager's own
        // buffer becomes empty.
        synchronized (all) { all.clear(); }
        this.events.release();
        this.reloadItems(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }


    @Override
    public int getCount() {
        return this.events.getCount();
    }

    @Override
    public Object getItem(int i) {
        return this.events.getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return this.events.getIdAt(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View cell = null;
        // The cell is null when the filter has no presenter at that position.
        ViewFactory vf = this.events.getPresenterAt(i);
        if (vf != null) {
            Item e = this.events.getItemAt(i);
            cell = vf.createView(this, inflater, i, view, viewGroup, e);
        }
        return cell;
    }


    @Override
    public void onReset() {
        AppContext.getInstance().getApiClient().removeListener("MatchEventAdapter");
    }

    /**
     * Every exception is logged and swallowed, and NOTMINE is returned in all cases; loading is
     * set after each item is put in.
     */
    @Override
    public ItemRegistry.ChangeType resolveResult(Object data, ItemRegistry.ChangeType type, Notification result) {
        try {

            this.events.replaceItem( (Item) data );

            setLoading(true);

        } catch (Exception e) {
            AppHelper.logDebug("MatchEvents Adapter " + e.getMessage());
        }

        return ItemRegistry.ChangeType.NOTMINE;
    }
}
