/*
 * Carries mpiId and bussType for the patientIsCompletelyByMpiId call on eh.requiredFieldService.
 * No @JsonPropertyOrder is given, so Jackson's default ordering applies, and no reply type is
 * declared.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

//<editor-fold desc="requiredFieldService.patientIsCompletelyByMpiId ">

/**
 * Method: patientIsCompletelyByMpiId
 * Description: 更新mpiId完整性状态
 *
 * @param mpiId
 * @param bussType 业务类型：1预约，3转诊
 */
public class RequireFileldService_PatientIsComPletelyByMpiId implements BaseRequest {


    /**
     * mpiId : 1234
     * bussType : 3
     */

    public String mpiId;
    /**
     * An int, so it is 0 until the caller picks a business type.
     */
    public int bussType;

    @Override
    public String getMethod() {
        return "patientIsCompletelyByMpiId";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.requiredFieldService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
