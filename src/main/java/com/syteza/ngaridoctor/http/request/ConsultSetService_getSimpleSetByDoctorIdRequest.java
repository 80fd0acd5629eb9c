/*
 * Fetches a doctor's simple consult settings by doctorId and reads the reply directly into the
 * ConsultSet entity rather than into a separate response wrapper class.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.ConsultSet;

import java.lang.reflect.Type;

/**
 * 会诊设置数据请求
 */

public class ConsultSetService_getSimpleSetByDoctorIdRequest implements BaseRequest {
    /**
     * 医生Id
     */
    public int doctorId;


    @Override
    public String getServiceId() {
        return "eh.consultSetService";
    }

    @Override
    public String getMethod() {
        return "getSimpleSetByDoctorId";
    }

    @Override
    public Type getResponseClass() {
        return ConsultSet.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
