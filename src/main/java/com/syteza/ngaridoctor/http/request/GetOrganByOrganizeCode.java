/*
 * Describes a getByOrganizeCode call on eh.organ that sends the int field organId and expects a
 * GetOrganByOrganizeCodeResponse; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetOrganByOrganizeCodeResponse;

import java.io.Serializable;

public class GetOrganByOrganizeCode implements BaseRequest {
    /**
     * A primitive int, so it holds 0 if never set.
     */
    public int organId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetOrganByOrganizeCodeResponse.class;
    }

    @Override
    public String getMethod() {
        return "getByOrganizeCode";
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
