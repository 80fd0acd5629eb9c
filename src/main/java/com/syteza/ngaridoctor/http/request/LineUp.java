/*
 * Describes a call to method lineUp on service mc.cloudClinicQueryService, carrying a single
 * CloudLineUpRequestObj payload and naming no response type or URL.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.CloudLineUpRequestObj;

import java.lang.reflect.Type;

public class LineUp implements BaseRequest {

    /**
     * The only payload field; it stays null until the caller assigns it.
     */
    public CloudLineUpRequestObj obj;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "lineUp";
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicQueryService";
    }
}
