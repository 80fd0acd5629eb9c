/*
 * Calls getHasChatByConsultIdExt on consult.consultService for an inquireId, with no declared
 * response type.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class GetHasChatByConsultId implements BaseRequest  {
    /**
     * A primitive int, so 0 is sent when it is unset.
     */
    public int inquireId;
    @Override
    public String getMethod() {
        return "getHasChatByConsultIdExt";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "consult.consultService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
