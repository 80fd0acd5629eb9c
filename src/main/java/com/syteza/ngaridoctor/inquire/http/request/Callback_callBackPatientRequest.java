/*
 * Request object for the callBackPatient method of the eh.callback service, carrying a doctor id,
 * patient id, type and business id through the BaseRequest accessors.
 */
package com.syteza.ngaridoctor.inquire.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes the four fields in this order, and the key is mpiIid, spelled exactly as the
 * field.
 */
@JsonPropertyOrder({"doctorId", "mpiIid", "type", "busId"})
public class Callback_callBackPatientRequest implements BaseRequest {
    public int doctorId;
    public String mpiIid;
    public int type;
    public int busId;
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "callBackPatient";
    }

    /**
     * @return 该请求的http服务ID
     */
    @Override
    public String getServiceId() {
        return "eh.callback";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }


}
