/*
 * Asks for a doctor's consultation settings status by doctorId and reads the reply into
 * ConsultSetService_findDoctorConsultionStatusResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.ConsultSetService_findDoctorConsultionStatusResponse;

import java.lang.reflect.Type;

/**
 * 会诊设置数据请求
 */

public class ConsultSetService_findDoctorConsultionStatusRequest implements BaseRequest {
    /**
     * 医生Id
     */
    public int doctorId;


    /**
     * The request that fetches a simple consult set uses this same service id, so only the method
     * name tells the two calls apart.
     */
    @Override
    public String getServiceId() {
        return "eh.consultSetService";
    }

    @Override
    public String getMethod() {
        return "findDoctorConsultionStatus";
    }

    @Override
    public Type getResponseClass() {
        return ConsultSetService_findDoctorConsultionStatusResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
