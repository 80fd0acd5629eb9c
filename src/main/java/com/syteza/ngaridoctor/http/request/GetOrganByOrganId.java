/*
 * Describes a getByOrganId call on eh.organ that sends one organ id and expects a
 * GetOrganByOrganIdResponse; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetOrganByOrganIdResponse;

import java.io.Serializable;

public class GetOrganByOrganId implements BaseRequest {
    /**
     * Left at 0 unless the caller sets it.
     */
    public int organId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetOrganByOrganIdResponse.class;
    }

    @Override
    public String getMethod() {
        return "getByOrganId";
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
