package com.torravio.f24.euro.TorravioLibs.net.rest;

/**
 * Holds the header manager it belongs to. PersistentHeaders creates one beside its interceptor.
 */
public class HeadersListener {

    private final PersistentHeaders headers;

    public HeadersListener(PersistentHeaders headers) {
        this.headers = headers;
    }
}
