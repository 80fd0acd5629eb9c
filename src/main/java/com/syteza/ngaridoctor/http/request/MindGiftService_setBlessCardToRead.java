/*
 * Describes a call to setBlessCardToRead on eh.mindGiftService for one gift id, with no response
 * type or URL.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class MindGiftService_setBlessCardToRead implements BaseRequest {

    /**
     * Takes a gift id, not a doctor id as the other mind gift requests do.
     */
    public int mindGiftId;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "setBlessCardToRead";
    }

    @Override
    public String getServiceId() {
        return "eh.mindGiftService";
    }
}
