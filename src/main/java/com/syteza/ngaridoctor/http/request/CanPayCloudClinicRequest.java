/*
 * Sends a single telClinicId string to canPayCloudClinic on eh.appointRecordService; the explicit
 * no-argument constructor does nothing more than the default one would.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class CanPayCloudClinicRequest implements BaseRequest
{
    public String telClinicId;//	string
    public CanPayCloudClinicRequest()
    {
    }
    @Override
    public Type getResponseClass()
    {
        return null;
    }

    @Override
    public String getMethod()
    {
        return "canPayCloudClinic";
    }

    @Override
    public String getServiceId()
    {
        return "eh.appointRecordService";
    }

    @Override
    public String getUrl()
    {
        return null;
    }
}
