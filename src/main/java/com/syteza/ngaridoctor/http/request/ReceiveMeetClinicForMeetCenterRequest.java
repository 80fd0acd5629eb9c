/*
 * Carries one resultId for the receiveMeetClinicForMeetCenter call on the mc.startMeetClinic
 * service. getResponseClass returns null, so no reply type is declared, and getUrl also returns
 * null.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="startMeetClinic.receiveMeetClinicForMeetCenter ">
@JsonPropertyOrder("resultId")
public class ReceiveMeetClinicForMeetCenterRequest implements BaseRequest {


    public int resultId;

    @Override
    public String getMethod() {
        return "receiveMeetClinicForMeetCenter";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.startMeetClinic";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
