/*
 * Describes one remote call as a BaseRequest: the public mindGiftId field carries the input, the
 * getters give the service id and method name, and the response type and URL are returned as null.
 */
package com.syteza.ngaridoctor.settings.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

public class MindGiftService_setBlessCardToRead implements BaseRequest {

    /**
     * 祝福卡ID
     */
    public int mindGiftId;


    @Override
    public String getMethod() {
        return "setBlessCardToRead";
    }

    @Override
    public String getServiceId() {
        return "eh.mindGiftService";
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
