package com.torravio.f24.euro.TorravioLibs.app.buttons;

/**
 * ButtonManager.dispatch reaches only bindings registered for the same constant.
 */
public enum ViewEvent
{
    /**
     * This enum defines the type of event subscribed for notification
     *
     */

    NTFY_EVENT_ONCLICK;
}
