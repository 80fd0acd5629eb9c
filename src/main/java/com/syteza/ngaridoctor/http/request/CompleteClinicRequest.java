/*
 * Request descriptor that ends a remote inquiry identified by telClinicId; the getters name the
 * remote service and method, and neither a response type nor a URL is supplied.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class CompleteClinicRequest implements BaseRequest {
    public String telClinicId;

    @Override
    public String getServiceId() {
        return "eh.appointRecord";
    }

    @Override
    public String getMethod() {
        return "endedRemoteInquiry";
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
