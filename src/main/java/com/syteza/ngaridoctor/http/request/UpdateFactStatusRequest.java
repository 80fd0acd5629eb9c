/*
 * Carries the six fields of StartUpdateFactStatusRequest plus meetingNumber to
 * updatePlatformFactStatusAndEndVideo on mc.cloudClinicSetService, naming no response type. It
 * uses the same service id as that request; only the method differs.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * 更新平台实际状态并结束视频会议
 */

@JsonPropertyOrder(value = {"factStatus", "doctorId", "oppDoctorId", "clinicType", "platform", "oppPlatform","meetingNumber"})
public class UpdateFactStatusRequest implements BaseRequest {
    public int factStatus;
    public int doctorId;
    public int oppDoctorId;
    public int clinicType;
    public String platform;
    public String oppPlatform;
    public String meetingNumber;

    @Override
    public String getMethod() {
        return "updatePlatformFactStatusAndEndVideo";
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
