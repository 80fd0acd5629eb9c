/*
 * Asks "mc.cloudAppointRecordService" through "findReceiveClinicRecord" for one doctor's records,
 * with start and pageCount as paging values and FindReceiveClinicRecordResponse as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindReceiveClinicRecordResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId", "start", "pageCount"})
public class FindReceiveClinicRecord implements BaseRequest {
    // Held as a String, so Jackson writes it as a JSON string while start and pageCount go out as
    // numbers.
    public String doctorId;
    public int start;
    public int pageCount;

    @Override
    public Type getResponseClass() {
        return FindReceiveClinicRecordResponse.class;
    }

    @Override
    public String getMethod() {
        return "findReceiveClinicRecord";
    }

    @Override
    public String getServiceId() {
        return "mc.cloudAppointRecordService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
