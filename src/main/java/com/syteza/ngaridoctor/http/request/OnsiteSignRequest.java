/*
 * Describes a call to visitSign on eh.requestSignRecordService for one doctor; the reply maps to
 * OnsiteSignResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.OnsiteSignResponse;

import java.io.Serializable;

public class OnsiteSignRequest  implements BaseRequest {

    /**
     * A boxed Integer rather than int, so it can stay null when unset instead of defaulting to 0.
     */
    public Integer doctorId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return OnsiteSignResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "visitSign";
    }

    @Override
    public String getServiceId() {
        return "eh.requestSignRecordService";
    }
}
