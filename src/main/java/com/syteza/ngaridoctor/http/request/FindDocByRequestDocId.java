/*
 * Sends doctorId, start and bussType to eh.operationRecords' findDocByRequestWithIsOpen, a method
 * not named after the class, and reads the reply as DoctorListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId","start","bussType"})
public class FindDocByRequestDocId implements BaseRequest {
    /**
     * doctorId : 1
     * start : 1
     * bussType : 1 业务类型，0图文会诊1预约会诊
     */

    public String doctorId;
    public int start;
    // No default, so an unset request sends 0, which the comment above lists as one of the two
    // business types.
    public int bussType;

    @Override
    public Type getResponseClass() {
        return DoctorListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findDocByRequestWithIsOpen";
    }

    @Override
    public String getServiceId() {
        return "eh.operationRecords";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
