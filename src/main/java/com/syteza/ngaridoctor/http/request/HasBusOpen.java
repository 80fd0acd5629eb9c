/*
 * Describes a hasBusOpen call on eh.consultSet that sends a doctor id string; getResponseClass
 * returns null, so no reply type is declared.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;

/**
 * 判断繁忙开关是否开启
 */

public class HasBusOpen implements BaseRequest {
    public String doctorId;

    @Override
    public String getMethod() {
        return "hasBusOpen";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.consultSet";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
