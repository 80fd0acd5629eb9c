/*
 * Sends a status change through updatePlatformFactStatus on mc.cloudClinicSetService and names no
 * response type. Its fields pair doctorId and platform with oppDoctorId and oppPlatform, plus
 * factStatus and clinicType.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * 更新平台实际状态
 */

@JsonPropertyOrder(value = {"factStatus", "doctorId", "oppDoctorId", "clinicType", "platform", "oppPlatform"})
public class StartUpdateFactStatusRequest implements BaseRequest {
    // UpdateFactStatusRequest has these same fields and adds meetingNumber.
    public int factStatus;
    public int doctorId;
    public int oppDoctorId;
    public int clinicType;
    public String platform;
    public String oppPlatform;

    @Override
    public String getMethod() {
        return "updatePlatformFactStatus";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicSetService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
