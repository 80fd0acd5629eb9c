/*
 * Describes a getProTitle call on eh.doctor that carries no fields of its own and expects a
 * GetProTitleResponse; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetProTitleResponse;

import java.io.Serializable;

public class GetProTitle implements BaseRequest {
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetProTitleResponse.class;
    }

    @Override
    public String getMethod() {
        return "getProTitle";
    }

    @Override
    public String getServiceId() {
        return "eh.doctor";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
