/*
 * Calls "findRequestClinicRecord" on "mc.cloudAppointRecordService" for one doctor with start and
 * pageCount paging, pairing the call with FindRequestClinicRecordResponse; its fields match
 * FindReceiveClinicRecord.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindRequestClinicRecordResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * @description:(互联网门诊问诊-邀请患者)当前医生的可用病人(APP)
 */
@JsonPropertyOrder({"doctorId", "start", "pageCount"})
public class FindRequestClinicRecord implements BaseRequest {
    public String doctorId;
    // Both paging values are primitive ints and hold 0 when the caller leaves them unset.
    public int start;
    public int pageCount;

    @Override
    public Type getResponseClass() {
        return FindRequestClinicRecordResponse.class;
    }

    @Override
    public String getMethod() {
        return "findRequestClinicRecord";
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
