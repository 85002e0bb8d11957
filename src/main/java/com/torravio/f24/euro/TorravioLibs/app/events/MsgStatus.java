/*
 * Statuses of an API call and its data, from loading to ready.
 */
package com.torravio.f24.euro.TorravioLibs.app.events;

public enum MsgStatus {
    NTFY_MSG_STATUS_API_LOADING,
    NTFY_MSG_STATUS_API_ERROR,
    NTFY_MSG_STATUS_API_SUCCESS,
    NTFY_MSG_STATUS_DATA_PROCESSING,
    NTFY_MSG_STATUS_DATA_READY;
}
