/*
 * Describes one remote call as a BaseRequest: the public doctorId field carries the input, the
 * getters supply the service id and method name, and the response type and URL are returned as
 * null.
 */
package com.syteza.ngaridoctor.settings.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

public class MindGiftService_GetLatestBlessCardInfo implements BaseRequest {


    /**
     * 医生ID
     */
    public int doctorId;

    @Override
    public String getServiceId() {
        return "eh.mindGiftService";
    }

    @Override
    public String getMethod() {
        return "getLatestBlessCardInfo";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
