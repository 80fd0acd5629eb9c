/*
 * Describes a call to lineUpByPlatform on mc.cloudClinicQueryService that carries a
 * CloudClinicQueue plus a terminal label, with no response type or URL.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.CloudClinicQueue;

import java.lang.reflect.Type;

public class LineUpByPlatform implements BaseRequest {

    /**
     * Starts as "android" on every new instance, so callers need set only queue unless they want a
     * different label.
     */
    public String terminate = "android";
    public CloudClinicQueue queue;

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
        return "lineUpByPlatform";
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicQueryService";
    }
}
