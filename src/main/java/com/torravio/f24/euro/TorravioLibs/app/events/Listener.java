/*
 * Contract for delivering status events, optionally with a count and message, and data changes
 * tied to a Notification.
 */
package com.torravio.f24.euro.TorravioLibs.app.events;

import com.torravio.f24.euro.TorravioLibs.list.ItemRegistry.ChangeType;

public interface Listener
{

    void dispatch(MsgStatus status, Notification notification);

    void dispatch(MsgStatus status, Notification notification, int cardinality, String message);

    void dispatchData(Object data, ChangeType action, Notification forNotification);
}
