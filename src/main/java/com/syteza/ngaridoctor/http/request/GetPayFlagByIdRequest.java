/*
 * Describes a getPayFlagById call on eh.appointRecord that sends an appointment id;
 * getResponseClass returns null, so no reply type is declared.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class GetPayFlagByIdRequest implements BaseRequest {
    public int appointId;

    @Override
    public String getMethod() {
        return "getPayFlagById";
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
