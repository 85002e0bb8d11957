/*
 * Holds a call's request id, optional tag and listener, so callbacks can tell which call a
 * response belongs to.
 */
package com.torravio.f24.euro.TorravioLibs.net.rest;

public class RestRequest {

    public String tag;
    public RestListener listener;
    public int requestId;

    public RestRequest(int requestId, String tag, RestListener listener){
        this.requestId = requestId;
        this.tag = tag;
        this.listener = listener;
    }

}
