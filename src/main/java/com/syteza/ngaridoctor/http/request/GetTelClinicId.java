/*
 * Describes a getTelClinicId call on eh.appointRecord that has no fields and declares no reply
 * type, because getResponseClass returns null.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class GetTelClinicId implements BaseRequest {
    @Override
    public String getMethod() {
        return "getTelClinicId";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.appointRecord";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
