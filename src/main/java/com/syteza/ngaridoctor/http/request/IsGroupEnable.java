/*
 * Describes a groupEnable call on mc.meetClinic that sends one meet clinic id; getResponseClass
 * returns null, so no reply type is declared.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;

public class IsGroupEnable implements BaseRequest{
    public int meetclinicId;
    @Override
    public String getMethod() {
        return "groupEnable";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.meetClinic";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
