/*
 * Fetches the default list of collaborating doctors for a meeting clinic by meetclinicId and reads
 * the reply into DeletionDoctorListResponse, using the same meeting-clinic result service as the
 * call that ends a center consultation.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DeletionDoctorListResponse;

import java.lang.reflect.Type;

/**
 * 缺省协作医生
 */

public class DeletionDoctorListRequest implements BaseRequest {

    /**
     * 会诊单号
     */
    public int meetclinicId;

    @Override
    public String getServiceId() {
        return "mc.meetClinicResultService";
    }

    @Override
    public String getMethod() {
        return "deletionDoctorList";
    }

    @Override
    public Type getResponseClass() {
        return DeletionDoctorListResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

}
