/*
 * Carries doctor search criteria for the searchDoctorBussNew call on eh.doctor, written in the
 * listed order from professionCode to proTitle, and declares DoctorListResponse as the reply
 * class.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="doctor.searchDoctorBussNew ">

/**
 * Method: searchDoctorBussNew
 * Description: 按医生姓名、职称、手机号查找医生
 */

@JsonPropertyOrder({"professionCode", "area", "domain", "name", "onLine", "hasSignalSource", "start", "bussType","proTitle"})
public class SearchDoctorBussNew implements BaseRequest {


    /**
     * domain : r
     * name : 樑
     * onLine : 1
     * hasSignalSource : 0
     * start : 2
     * bussType : 4
     * proTitle : 5
     */

    public String professionCode="";
    // professionCode and area default to "", while the other Strings stay null until set.
    public String area="";
    public String domain;
    public String name;
    public String onLine;
    // An Integer rather than an int, so unlike start and bussType it can be left null instead of
    // 0.
    public Integer hasSignalSource;
    public int start;
    public int bussType;
    public String proTitle;


    @Override
    public Class<? extends Serializable> getResponseClass() {
        return DoctorListResponse.class;
    }

    @Override
    public String getMethod() {
        return "searchDoctorBussNew";
    }

    @Override
    public String getServiceId() {
        return "eh.doctor";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
