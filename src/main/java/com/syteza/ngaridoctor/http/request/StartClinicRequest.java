/*
 * Builds the startedRemoteInquiry call on mc.cloudClinicStatusChangeService with a single
 * telClinicId field and no response class.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;

public class StartClinicRequest implements BaseRequest {
    /**
     * No property order annotation is set, and this is the only field sent.
     */
    public String telClinicId;

    @Override
    public String getMethod() {
        return "startedRemoteInquiry";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicStatusChangeService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
