/*
 * Carries doctorId, appointType and includeCloudSource, written in that order, for the
 * searchDoctorDateSourcesWithFlag call on eh.appointSourceService, and declares
 * AppointGroupResourcelist as the reply Type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AppointGroupResourcelist;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

//<editor-fold desc="appointSourceService.searchDoctorDateSourcesWithFlag ">
@JsonPropertyOrder({"doctorId", "appointType", "includeCloudSource"})
public class SearchDoctorDateSourcesWithFlagRequest implements BaseRequest {

    /**
     * doctorId : 561
     * appointType : 2
     */


    public int doctorId;
    /**
     * 预约还是转诊：转诊传3 预约传2
     */
    public int appointType = 2;
    // Is 0 unless set, while appointType defaults to 2 and doctorId has no preset value.
    public int includeCloudSource;   //是否包含云门诊 1：包含 0：不包含

    @Override
    public Type getResponseClass() {
        return AppointGroupResourcelist.class;
    }

    @Override
    public String getMethod() {
        return "searchDoctorDateSourcesWithFlag";
    }

    @Override
    public String getServiceId() {
        return "eh.appointSourceService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
