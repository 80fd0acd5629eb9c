/*
 * Describes an isOrNotCollect call on eh.informationService that sends a doctor id and an article
 * id; getResponseClass returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes doctorId before articleId.
 */
@JsonPropertyOrder({"doctorId", "articleId"})
public class IsArticleCollected implements BaseRequest {
    public String doctorId;
    public int articleId;
    @Override
    public String getMethod() {
        return "isOrNotCollect";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.informationService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
