/*
 * Describes a call to getLatestBlessCardInfo on eh.mindGiftService for one doctor; no response
 * type is given.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class MindGiftService_GetLatestBlessCardInfo implements BaseRequest {
    /**
     * A primitive int, so an unset doctor sends 0.
     */
    public int doctorId;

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
        return "getLatestBlessCardInfo";
    }

    @Override
    public String getServiceId() {
        return "eh.mindGiftService";
    }
}
