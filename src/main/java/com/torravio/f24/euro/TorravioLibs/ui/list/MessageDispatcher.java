/*
 * Turns adapter status changes into Handler messages, so they are handled on the thread whose
 * Looper was current when the dispatcher was created. sendMessage packs a code, an object and two
 * ints into a Message. handleMessage passes the message to dispatchMessage, which calls the
 * adapter's reloadItems and the TabContentListener for the matching code. An arg1 of 1 tells
 * reloadItems to take its slots from the current result.
 */
package com.torravio.f24.euro.TorravioLibs.ui.list;

import android.os.Handler;
import android.os.Message;

import com.torravio.f24.euro.TorravioLibs.ui.container.TabContentListener;

/**
 * Posts adapter status messages to the UI thread and forwards them to the listener.
 */
public class MessageDispatcher {
    public final int MSG_SHOW_LOADING = 0;
    public final int MSG_SHOW_CONTENT = 1;
    public final int MSG_SHOW_ERROR = 2;
    public final int MSG_SELECT_POSITION = 3;
    public final int MSG_STATUS_CHANGE = 4;
    public final int MSG_WAKE = 5;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, which must have one.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                MessageDispatcher.this.dispatchMessage(msg);
            } catch (Throwable throwable) {

            }
        }
    };

    public TabContentListener listener = null;
    DataListAdapter adapter;

    public MessageDispatcher(DataListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Constructor for list hosted in container
     *
     * @param adapter  DataListAdapter to manage.
     * @param listener listener that receives the status changes
     */
    public MessageDispatcher(DataListAdapter adapter, TabContentListener listener) {
        this(adapter);
        this.listener = listener;
    }

    protected void dispatchMessage(Message msg) {
        try {
            switch (msg.what) {
                // Every case except MSG_WAKE needs a listener, so a dispatcher built with the
                // one-argument constructor suits only wake messages.
                case MSG_SHOW_LOADING: {
                    listener.onShowLoading();
                    break;
                }
                case MSG_SHOW_ERROR: {
                    listener.onShowError((String) msg.obj);
                    break;
                }
                case MSG_SHOW_CONTENT: {
                    // The reload runs before the listener shows the list, so the list appears with
                    // fresh slots.
                    adapter.reloadItems(msg.arg1 == 1);
                    listener.onShowContent();
                    break;
                }
                case MSG_SELECT_POSITION: {
                    listener.onPositionChanged((Integer) msg.obj);
                    break;
                }
                case MSG_STATUS_CHANGE: {
                    adapter.reloadItems(msg.arg1 == 1);
                    listener.onEvent((Enum) msg.obj);
                    break;
                }
                case MSG_WAKE: {
                    // Wakes one thread waiting on the message object; the monitor must be held to
                    // call notify, and the object must not be null.
                    synchronized (msg.obj) {
                        msg.obj.notify();
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Posts a message to the handler, delayed when msgDelay is not 0.
     */
    public void sendMessage(int msgClass, Object msgObject, int msgArg1, int msgArg2,
                            long msgDelay) {
        Message msg = new Message();
        msg.what = msgClass;
        msg.obj = msgObject;
        msg.arg1 = msgArg1;
        msg.arg2 = msgArg2;

        if (handler != null) {
            // A delay of 0 queues the message at once; any other value delays it by that many
            // milliseconds.
            if (msgDelay == 0) {
                handler.sendMessage(msg);
            } else {
                handler.sendMessageDelayed(msg, msgDelay);
            }
        }
    }

    /**
     * Send Position to be selected in listener.
     */
    public void sendPosition(int pos) {
        // The int is boxed to an Integer, which the MSG_SELECT_POSITION case casts back.
        sendMessage(MSG_SELECT_POSITION, pos, 0, 0, 0);
    }


}
