/*
 * Deletes a live broadcast by liveID; unlike the create request, it declares no property order and
 * names no response type.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class DeleteLiveRequest implements BaseRequest {

    public int liveID;//直播id

    @Override
    public String getServiceId() {
        return "eh.liveInfoService";
    }

    @Override
    public String getMethod() {
        return "deleteLive";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

}
