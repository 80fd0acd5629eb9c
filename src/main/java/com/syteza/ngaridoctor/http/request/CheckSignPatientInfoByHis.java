/*
 * Sends patient identity details (certificate, card id and type, mpiId, mobile, patient type and
 * name) plus the int doctorId to checkSignPatientInfoByHis on eh.examinationSignService.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value =
        {"phone", "role"})
public class CheckSignPatientInfoByHis implements BaseRequest {
    public String certId;
    public String cardId;
    public String cardType;
    public String mpiId;
    public String mobile;
    public String patientType;
    // doctorId is the only primitive field and reads 0 when unset, while the string fields stay
    // null.
    public int doctorId;
    public String patientName;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "checkSignPatientInfoByHis";
    }

    @Override
    public String getServiceId() {
        return "eh.examinationSignService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
