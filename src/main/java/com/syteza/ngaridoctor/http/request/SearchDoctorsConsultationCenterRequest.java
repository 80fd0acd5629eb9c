/*
 * Request for the consultation-center doctor search, method searchDoctorsForMeetCenter on
 * eh.queryDoctorListService, with a DoctorListResponse expected. The public fields form the body:
 * a name, organ and department filter plus a start value.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Description : 获取会诊医院搜索医生列表
 */
@JsonPropertyOrder(value = {"doctorName", "organId", "departmentId", "start", "limit"})
public class SearchDoctorsConsultationCenterRequest implements BaseRequest {
    // The field is public and final, so Jackson still writes it and every request sends 20. It is
    // declared first, but the annotation moves it after start.
    final public int limit = 20;
    public String doctorName;
    public int organId;
    public int departmentId;
    public int start;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return DoctorListResponse.class;
    }

    @Override
    public String getMethod() {
        return "searchDoctorsForMeetCenter";
    }

    @Override
    public String getServiceId() {
        return "eh.queryDoctorListService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
