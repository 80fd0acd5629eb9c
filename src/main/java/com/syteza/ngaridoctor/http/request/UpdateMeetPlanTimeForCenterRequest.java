/*
 * Sends meetclinicId, doctorId and expectTime in that order to updateMeetPlanTimeForCenter on
 * mc.meetClinicService, naming no response type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.Date;

/**
 * 更新服务时间（发车）
 */
@JsonPropertyOrder(value = {"meetclinicId", "doctorId", "expectTime"})
public class UpdateMeetPlanTimeForCenterRequest implements BaseRequest{
    public int meetclinicId;
    public int doctorId;
    // expectTime is a java.util.Date, so its JSON form depends on the mapper's date settings
    // rather than on this class.
    public Date expectTime;

    @Override
    public String getMethod() {
        return "updateMeetPlanTimeForCenter";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.meetClinicService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
