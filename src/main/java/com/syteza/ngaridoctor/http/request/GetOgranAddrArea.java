/*
 * Describes a getOgranAddrArea call on eh.organ that sends one organ id and expects an
 * OrganAddrArea object in reply; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.model.OrganAddrArea;

import java.io.Serializable;

public class GetOgranAddrArea implements BaseRequest {
    /**
     * Holds 0 unless the caller sets it.
     */
    public int organId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return OrganAddrArea.class;
    }

    @Override
    public String getMethod() {
        return "getOgranAddrArea";
    }

    @Override
    public String getServiceId() {
        return "eh.organ";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
