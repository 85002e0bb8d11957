/*
 * Serves list rows from one of several Node results kept by id, showing the visible slots of the
 * current result. Data changes and status events arrive through MessageListener. Data changes are
 * applied to every result. Status events rebuild the slots if a change marked the adapter as
 * loading, then post a message through MessageDispatcher, which later calls reloadItems and the
 * tab listener on the handler's thread. One lock object guards the cached items, the results and
 * the loading flag on both paths.
 */
package com.torravio.f24.euro.TorravioLibs.ui.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.list.Item;
import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry;
import com.torravio.f24.euro.TorravioLibs.list.ItemSlot;
import com.torravio.f24.euro.TorravioLibs.list.Node;
import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.app.events.Subscriber;
import com.torravio.f24.euro.TorravioLibs.ui.container.TabContentListener;
import com.torravio.f24.euro.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An adapter which knows that it will display {@link ItemSlot}s.
 */
public abstract class DataListAdapter extends BaseItemAdapter implements View.OnClickListener {
    /**
     * Null until addResult or selectResult sets it; while it is null the adapter reports zero rows
     * and builds no views.
     */
    public volatile Node currentResult = null;
    /**
     * Shared monitor for the listener callbacks and the adapter methods; Java monitors are
     * reentrant, so the nested synchronized calls here do not block.
     */
    public Object lock = new Object();

    public class MessageListener extends Subscriber {
        @Override
        public void onData(Object data, ItemRegistry.ChangeType changeType, Notification notification) {
            synchronized (lock) {
                // Subclasses can remap the change type before it is acted on; the default keeps it
                // as it is.
                changeType = resolveResult(data, changeType, notification);
                switch (changeType) {
                    case ADDED: {
                        // No break follows: an addition marks the adapter as loading and then
                        // falls into the update case, so the next status event rebuilds the slots.
                        setLoading(true);
                    }
                    case NOTMODIFIED:
                    case UPDATED: {
                        updateItem(data);
                        break;
                    }
                    case REMOVED: {
                        setLoading(true);
                        // Removal is applied by calling updateItem on each Node, not replaceItem.
                        removeItem(data);
                        break;
                    }
                }
            }
        }

        @Override
        public void onEvent(MsgStatus status, Notification notification, int code, String message) {
            // The notification must not be null, since its id is read before anything else.
            int messageId = notification.getId();

            AppHelper.logDebug("MESSAGE_RECEIVED '" + tag + "' ==> [" + messageId
                    + "] " + status + " -> " + System.currentTimeMillis());

            // Statuses other than these five are logged and then ignored.
            switch (status) {
                case NTFY_MSG_STATUS_DATA_READY:
                    onDataReady(notification);
                    break;
                case NTFY_MSG_STATUS_API_SUCCESS:
                    onApiSuccess(notification);
                    break;
                case NTFY_MSG_STATUS_DATA_PROCESSING:
                    onProcessing(notification);
                    break;
                case NTFY_MSG_STATUS_API_LOADING:
                    onLoading(notification);
                    break;
                case NTFY_MSG_STATUS_API_ERROR:
                    onApiError(notification, code, message);
                    break;
            }
        }
    }

    public boolean retryPending = false;
    /**
     * Registering a second result under the same id replaces the first one in the map.
     */
    public volatile HashMap<Integer, Node> resultsById = new HashMap<>();
    /**
     * Cached visible slots of the current result; null until getItems first fills it.
     */
    ArrayList<ItemSlot> items;
    private boolean loading;
    public String tag;
    public MessageDispatcher dispatcher;

    public DataListAdapter(Context context, TabContentListener callback) {
        super(context);
        this.dispatcher = new MessageDispatcher(this, callback);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    public ArrayList<ItemSlot> getItems() {
        synchronized (lock) {
            if (this.items == null) {
                // The slots of every result are rebuilt, then those of the current one are cached;
                // currentResult must be non-null here, which the adapter methods check before
                // calling.
                this.rebuildResults();
                this.items = this.currentResult.getVisibleSlots();
            }

            return items;
        }
    }

    /**
     * Reloads the visible slots from the current result if asked and notifies the list.
     */
    public void reloadItems(boolean fromResult) {
        synchronized (lock) {
            // Bring data in
            if (fromResult) {
                // With fromResult false, the cached list is kept and only the list view is told to
                // redraw.
                this.items = this.currentResult.getVisibleSlots();
            }

            this.notifyDataSetChanged();
        }
    }

    public void addResult(int id, Node result, Context activity) {
        resultsById.put(id, result);
        // The first result added becomes current; later ones are only registered until
        // selectResult picks them.
        if (this.currentResult == null) {
            this.currentResult = result;
        }
    }

    /**
     * Releases every registered result.
     */
    public void stopResults() {
        synchronized (lock) {
            for (int id : resultsById.keySet()) {
                resultsById.get(id).release();
            }
        }
    }

    public void selectResult(int id) {
        synchronized (lock) {
            // Unknown ids are ignored and leave the current result unchanged.
            Node result = this.resultsById.get(id);

            if (result != null) {
                this.currentResult = result;
                ((Activity) this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataListAdapter.this.reloadItems(true);
                    }
                });

            }
        }
    }

    public Node getCurrentResult() {
        return this.currentResult;
    }


    // --------------------
    // Overridable methods
    // --------------------
    public ItemRegistry.ChangeType resolveResult(Object data, ItemRegistry.ChangeType
            changeType, Notification note) {
        return changeType;
    }

    public void updateItem(Object item) {
        synchronized (lock) {
            for (int id : resultsById.keySet()) {
                // Each result receives the item, which must be an Item or the cast throws.
                resultsById.get(id).replaceItem((Item) item);
            }
        }
    }

    public void onRetry() {
    }

    public void onReset() {
    }

    public void removeItem(Object item) {
        synchronized (lock) {
            for (int id : resultsById.keySet()) {
                resultsById.get(id).updateItem((Item) item);
            }
        }
    }

    public void setLoading(boolean state) {
        synchronized (lock) {
            if (state) {
                loading = true;
            } else {
                loading = false;
            }
        }
    }

    public boolean isLoading() {
        synchronized (lock) {
            return loading;
        }
    }

    public void rebuildResults() {
        synchronized (lock) {
            for (int id : resultsById.keySet()) {
                resultsById.get(id).buildVisibleSlots();
            }
        }
    }

    public void onLoading(Notification note) {
        this.dispatcher.sendMessage(this.dispatcher.MSG_SHOW_LOADING, note, 0, 0, 0);
    }

    public void onApiError(Notification note, int code, String message) {
        synchronized (lock) {
            // A change seen while loading needs the slots rebuilt before the error is shown.
            if (DataListAdapter.this.isLoading()) {
                DataListAdapter.this.rebuildResults();
            }

            this.dispatcher.sendMessage(this.dispatcher.MSG_SHOW_ERROR, message, 0, 0, 0);

            // Clearing loading after the message means the next event will not rebuild again
            // unless a new change arrives.
            this.setLoading(false);
        }
    }

    public void onApiSuccess(Notification note) {
        synchronized (lock) {
            if (DataListAdapter.this.isLoading()) {
                DataListAdapter.this.rebuildResults();
            }

            // arg1 is read before setLoading(false), so it is 1 only when a change came in. For
            // example, an added item sets loading, this call rebuilds and sends 1, and the
            // dispatcher then reloads the cached slots from the current result. With no change it
            // sends 0, and the list is only redrawn.
            this.dispatcher.sendMessage(this.dispatcher.MSG_SHOW_CONTENT, note,
                    (this.isLoading() ? 1 : 0), 0, 0);

            this.setLoading(false);
        }
    }

    public void onProcessing(Notification note) {

    }

    public void onDataReady(Notification note) {
        synchronized (lock) {
            if (DataListAdapter.this.isLoading()) {
                DataListAdapter.this.rebuildResults();
            }

            // The notification's type travels as the message object, which the dispatcher casts to
            // Enum for the listener.
            this.dispatcher.sendMessage(this.dispatcher.MSG_STATUS_CHANGE, note.getType(),
                    (this.isLoading() ? 1 : 0), 0, 0);

            this.setLoading(false);
        }
    }

    // Adapter Implementation for base class

    /**
     * @return The number of view types of the current result.
     */
    @Override
    public int getViewTypeCount() {
        synchronized (lock) {
            // Uses the current result's count of view types, or 1 when there is no
            // result.
            return this.currentResult != null ? this.currentResult.getViewTypeCount() : 1;
        }
    }

    /**
     * @return The view type of the slot at the given index.
     */
    @Override
    public int getItemViewType(int index) {
        synchronized (lock) {
            // The slot's position value serves as its view type; the result is -1 when there is no
            // current result.
            return this.currentResult != null ? this.getItems().get(index).getPosition() : -1;
        }
    }

    @Override
    public int getCount() {
        synchronized (lock) {
            return currentResult != null ? getItems().size() : 0;
        }
    }

    @Override
    public Object getItem(int index) {
        synchronized (lock) {
            // An index of -1, or no current result, returns null.
            return index != -1 && currentResult != null ? getItems().get(index).getItem() : null;
        }
    }

    @Override
    public long getItemId(int index) {
        synchronized (lock) {
            // The bound check reads the items field directly, so getItems must already have filled
            // it, as getCount does.
            return currentResult != null && index < items.size() ?
                    getItems().get(index).getItem().id : -1;
        }
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (currentResult != null) {
            // A presenter on the slot takes priority; otherwise the result supplies one for the
            // index, and with neither the method returns null.
            ViewFactory factory = this.getItems().get(index).getPresenter();
            if (factory == null) {
                factory = currentResult.getPresenterAt(index);
            }

            if (factory != null) {
                Item item = this.getItems().get(index).getItem();
                return factory.createView(this, inflater, index, convertView, parent, item);
            }
        }

        return null;
    }

    @Override
    public void onClick(View view) {

    }
}
