/*
 * Describes one remote call. getServiceId and getMethod name the target, and the three public
 * String fields are its arguments, which Jackson writes in the order outsign, cardType, cardId.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * @Description 线下到院签收签收记录接口
 */
@JsonPropertyOrder({"outsign", "cardType", "cardId"})
public class OnsiteSignRequestPost implements BaseRequest {

    /**
     * outsign : 1
     * cardType : 1
     */

    public String outsign;
    public String cardType;
    public String cardId;

    @Override
    public String getMethod() {
        return "saveSign";
    }

    @Override
    public String getServiceId() {
        return "eh.requestSignRecordService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        // No reply class is declared, and getUrl also returns null.
        return null;
    }
}
