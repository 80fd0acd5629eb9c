/*
 * Carries a meeting id and a list of opinion ids for the removeDoctorList call on
 * mc.meetClinicResultService, writing meetclinic before meetresultids; no reply type is declared.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;

//<editor-fold desc="meetClinicResultService.removeDoctorList ">

/**
 * 移除某个会议下的会诊意见医生
 *
 * @param meetresultids 会诊意见id集合
 * @param meetclinic 会议id
 *
 */
@JsonPropertyOrder({"meetclinic", "meetresultids"})
public class RemoveDoctorListResquest implements BaseRequest {


    /**
     * meetresultids : [81,82,83]
     * meetclinic : 6
     */

    public int meetclinic;
    // Stays null unless assigned; as an ArrayList<Integer> it is written as a JSON array such as
    // [81,82,83].
    public ArrayList<Integer> meetresultids;

    @Override
    public String getMethod() {
        return "removeDoctorList";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.meetClinicResultService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
