/*
 * Pairs an event type with the handler that ButtonManager calls for it.
 */
package com.torravio.f24.euro.TorravioLibs.app.buttons;

class Binding
{
    ViewEvent event;
    ClickHandler handler;

    public Binding(ViewEvent eventCode, ClickHandler handler)
    {
        this.event = eventCode;
        this.handler = handler;
    }
}
