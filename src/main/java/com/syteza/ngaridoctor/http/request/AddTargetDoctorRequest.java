/*
 * Sends four int ids, in the order meetclinicId, doctorId, organId, dptId, to addTargetDoctor on
 * mc.requestMeetClinic.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"meetclinicId", "doctorId", "organId", "dptId"})
public class AddTargetDoctorRequest implements BaseRequest
{
    public int meetclinicId;
    public int doctorId;
    public int organId;
    public int dptId;

    // The narrowed Class<? extends Serializable> return type still overrides the Type method of
    // BaseRequest, since Class implements Type.
    @Override
    public Class<? extends Serializable> getResponseClass()
    {
        return null;
    }

    @Override
    public String getMethod()
    {
        return "addTargetDoctor";
    }

    @Override
    public String getServiceId()
    {
        return "mc.requestMeetClinic";
    }

    @Override
    public String getUrl()
    {
        return null;
    }
}
