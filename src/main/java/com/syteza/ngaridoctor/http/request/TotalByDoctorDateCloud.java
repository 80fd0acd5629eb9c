/*
 * Queries totalByDoctorDateCloud on mc.cloudAppointSourceService with a doctorId and a type,
 * expecting an AppointDateCloudResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointDateCloudResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Description :获取视频门诊日期和数量
 */
@JsonPropertyOrder(value = {"doctorId", "type"})
public class TotalByDoctorDateCloud implements BaseRequest {
    // doctorId is a String here, while the video call requests send it as an int.
    public String doctorId;
    // type starts at 2, so a request built without touching type sends 2.
    public int type = 2; // 不传type查询所有（mpi也需要查询，查询到病人)


    @Override
    public Class<? extends Serializable> getResponseClass() {
        return AppointDateCloudResponse.class;
    }

    @Override
    public String getMethod() {
        return "totalByDoctorDateCloud";
    }

    @Override
    public String getServiceId() {
        return "mc.cloudAppointSourceService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
