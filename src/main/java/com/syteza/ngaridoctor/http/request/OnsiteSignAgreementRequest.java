/*
 * Describes a call to getUrlByorganIdAndagreementType on eh.agreeMentQueryService, keyed by organ
 * and agreement type; no response class is named.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes organId first and agreeType second, with both sent as ints.
 */
@JsonPropertyOrder({"organId","agreeType"})
public class OnsiteSignAgreementRequest implements BaseRequest {

   public int organId;
    public int agreeType;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getUrlByorganIdAndagreementType";
    }

    @Override
    public String getServiceId() {
        return "eh.agreeMentQueryService";
    }
}
