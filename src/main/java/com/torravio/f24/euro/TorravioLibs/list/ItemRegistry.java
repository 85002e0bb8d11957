/*
 * Holds items keyed by id under its own lock and turns incoming items and REST results into
 * notifications sent through a Listener. putItem picks a ChangeType for each item, either by
 * itself (ADDED for a new id, NOTMODIFIED otherwise) or through the parent registry's
 * compareItems, and only ADDED stores the item. updateItem, updateItemWithType and
 * updateListWithStatus call putItem and then dispatch the stored item with its type when dataType
 * and notifier are both set. onSuccess and onError turn a finished request into an API_SUCCESS or
 * API_ERROR status.
 */
package com.torravio.f24.euro.TorravioLibs.list;

import com.torravio.f24.euro.R;
import com.torravio.f24.euro.helpers.AppHelper;
import com.torravio.f24.euro.data.model.DATA_TYPES;
import com.torravio.f24.euro.TorravioLibs.app.events.Listener;
import com.torravio.f24.euro.TorravioLibs.app.events.MsgStatus;
import com.torravio.f24.euro.TorravioLibs.app.events.Notification;
import com.torravio.f24.euro.TorravioLibs.net.rest.RestListener;
import com.torravio.f24.euro.TorravioLibs.net.rest.RestRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemRegistry implements RestListener {

    /**
     * putItem stores an item only for ADDED; every other value leaves the map unchanged.
     */
    public enum ChangeType {
        NOTMODIFIED,
        ADDED,
        UPDATED,
        REMOVED,
        NOTMINE
    }

    /**
     * Mutable holder through which putItem hands the type it chose back to its caller.
     */
    private class ChangeResult {
        ChangeType type;

        public ChangeResult(ChangeType type) {
            this.type = type;
        }

        public ChangeType getType() {
            return type;
        }

        public void setType(ChangeType type) {
            this.type = type;
        }
    }

    protected String message=null;
    protected Object lock=new Object();
    /**
     * Map from item id to item, read and written only while holding lock.
     */
    protected final HashMap<Integer, Item> items = new HashMap<>();

    protected DATA_TYPES dataType=null;
    protected Listener notifier=null;
    /**
     * When set, its compareItems decides the change type of every item put here, replacing the
     * ADDED default for new ids.
     */
    protected ItemRegistry parent=null;

    public ItemRegistry(){}

    public void setDataType(DATA_TYPES dataType){
        this.dataType=dataType;
    }

    public void setNotifier(Listener notifier){
        this.notifier=notifier;
    }

    public void setParent(ItemRegistry parent){this.parent=parent;}

    /**
     * Rule used when this registry acts as a parent: it reports NOTMODIFIED for every pair, so
     * under a parent of this exact class no item is ever added.
     */
    public ChangeType compareItems(Item current, Item input, Object payload){
        return ChangeType.NOTMODIFIED;
    }

    public void notifyChange(Object payload, ChangeType mode, Notification notification){
        if(notifier!=null){
            notifier.dispatchData(payload,mode,notification);
        }
    }

    public void notifyStatus(MsgStatus status, Notification notification){
        if(notifier!=null){
            notifier.dispatch(status,notification);
        }
    }

    public void notifyStatusError(MsgStatus status, Notification notification, int errorCode, String errorMessage){
        if(notifier!=null){
            notifier.dispatch(status,notification,errorCode,errorMessage);
        }
    }

    public int size(){
        synchronized (lock) {
            return items == null ? 0 : items.size();
        }
    }

    public void clear(){
        synchronized (lock) {
            items.clear();
        }
    }

    //update an item in list
    public Item putItem(Item item, Object source, ChangeResult result){
        synchronized (lock) {
            // Defaults: a new id gives ADDED and a known id gives NOTMODIFIED.
            ChangeType type = ChangeType.NOTMODIFIED;
            Item current = items.get(item.id);
            if (current == null) {
                type = ChangeType.ADDED;
            }
            if(parent!=null){
                type=parent.compareItems(current,item,source);
            }
            if(result!=null)result.setType(type);
            // Only ADDED changes the map, and then the new item is returned. For every other type
            // the stored item is returned, which is null when the id was absent. Example: with no
            // parent and id 7 absent, the type is ADDED and the item is stored and returned.
            switch(type) {
                case ADDED: //add to the items list
                    items.put(item.id, item);
                    current=item;
                    break;
                case UPDATED:
                    break;
                case REMOVED:
                    break;
                case NOTMODIFIED: //do nothing
                    break;
                default:
                    break;
            }
            return current;
        }
    }

    //update a list of items
    public void putAll(ArrayList<?> objectsList, Object source){
        // One holder is shared across the loop and overwritten on each item; no notification is
        // sent.
        ChangeResult result = new ChangeResult(ChangeType.NOTMODIFIED);
        for(Object object : objectsList){
            Item item=(Item) object;
            putItem(item,source,result);
        }
    }

    //update a single item and notify
    public void updateItem(Notification notification, Item item, boolean freshData){
        ChangeResult result = new ChangeResult(ChangeType.NOTMODIFIED);
        Item current = putItem(item, notification.getPayload(), result);
        // Dispatch happens when the item changed or freshData is set, and freshData also forces
        // the reported type to ADDED. notification must be non-null because its payload is read
        // first.
        if(result.getType()!=ChangeType.NOTMODIFIED||freshData){
            if (dataType != null && notifier!=null) {
                notifier.dispatchData(current, freshData?ChangeType.ADDED:result.getType(), notification);
            }
        }
    }

    public void updateItemWithType(Notification notification, Item item, ChangeType mode){
        // mode only seeds the holder; putItem always overwrites it, so the dispatched type is the
        // one putItem chose.
        ChangeResult result = new ChangeResult(mode);
        Item current = putItem(item, notification.getPayload(), result);
        if (dataType != null && notifier!=null) {
            notifier.dispatchData(current, result.getType(), notification);
        }
    }

    //update an entire list and notify
    public void updateList(Notification notification, ArrayList<?> list) {
        // fresh is true here, so each item is dispatched as ADDED whatever putItem decided.
        updateListWithStatus(notification,list,true,true);
    }

    public void updateListWithStatus(Notification notification, ArrayList<?> list, boolean fresh, boolean notify){
        // The two statuses are sent only when notify is set and a notifier exists; every item
        // passes through updateItem in order between them.
        if(notify&&notifier!=null)notifier.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_PROCESSING,notification);
        for (Object item : list) {
            updateItem(notification,(Item)item,fresh);
        }
        if(notify&&notifier!=null)notifier.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY,notification);
    }

    //notify data in list (no overwrite)
    public void notifyListChange(Notification notification, ChangeType type, ArrayList<?> list){
        notifyListChangeFull(notification,type,list,false);
    }

    //notify data in list (no overwrite)
    public void notifyListChangeFull(Notification notification, ChangeType type, ArrayList<?> list, boolean onSuccess){
        // Sends the given items with the given type without storing them in the map. Null items
        // are skipped, and the READY status is sent even for an empty list.
        if(notifier!=null)notifier.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_PROCESSING,notification);
        if(list.size()>0){
            for(Object object : list){
                Item item=(Item) object;
                if(item!=null && notifier!=null) {
                    notifier.dispatchData(item,type,notification);
                }
            }
        }
        if(notifier!=null)notifier.dispatch(MsgStatus.NTFY_MSG_STATUS_DATA_READY,notification);
        if(onSuccess)notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS,notification);
    }

    //get item by id
    public Object getItem(int id) {
        synchronized (lock) {
            // Returns null for an unknown id.
            return items.containsKey(id) ? items.get(id) : null;
        }
    }

    //create a message notification for an item by type
    public Notification createMessageWithType(RestRequest request, DATA_TYPES type){
        return new Notification(request.requestId, type, request.tag);
    }

    //create a message notification for an item
    public Notification createMessage(RestRequest request){
        return new Notification(request.requestId, dataType, request.tag);
    }

    //create a default message notification for a type
    public static final Notification createMessageForType(int msgId, DATA_TYPES type){
        return new Notification(msgId, type, null);
    }

    //create a message w/payload notification for a type
    public static final Notification createMessageWithText(int msgId, String text, DATA_TYPES type){
        return new Notification(msgId, type, text);
    }

    //create a message w/payload notification
    public Notification createMessageText(int msgId, String text){
        return new Notification(msgId, dataType, text);
    }

    //create a default message notification
    public Notification createMessageDefault(int msgId){
        return new Notification(msgId, dataType, null);
    }

    //create a message w/payload notification for a type
    public static final Notification createMessageWithInt(int msgId, Integer key, DATA_TYPES type){
        // key must be non-null, because toString is called on it.
        return new Notification(msgId, type, key.toString());
    }

    //create a message w/payload notification
    public Notification createMessageInt(int msgId, Integer key){
        // Same non-null rule for key as createMessageWithInt, but with this registry's own
        // dataType.
        return new Notification(msgId, dataType, key.toString());
    }

    @Override
    public void onSuccess(RestRequest request, Object response){
        Notification notification= new Notification(request.requestId, dataType, request.tag);
        notifyStatus(MsgStatus.NTFY_MSG_STATUS_API_SUCCESS,notification);
    }

    /*
     * Default RestListener implementation: rest errors handler
     */
    @Override
    public void onError(RestRequest request, int errorCode, String errorMessage){
        // A null message falls back to the loading-error resource string, and the code is appended
        // on its own line. Example: "Timeout" with code 500 becomes "Timeout\n(500)".
        String message=errorMessage==null?AppHelper.getResourceString(R.string.error_loading):errorMessage;
        message +="\n("+Integer.valueOf(errorCode).toString()+")";
        Notification notification= new Notification(request.requestId, dataType, request.tag);
        notifyStatusError(MsgStatus.NTFY_MSG_STATUS_API_ERROR,notification,errorCode,message);
    }

}
