/*
 * Sends a single doctorId to "findGroupIdsByDoctorId" on "eh.groupMember" and pairs the call with
 * GetAllChatGroupsResponse; the method name differs from the class name.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetAllChatGroupsResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId"})
public class GetAllChatGroupsRequest implements BaseRequest {
    // An int, so an unset request carries doctor id 0.
    public int doctorId;

    @Override
    public Type getResponseClass() {
        return GetAllChatGroupsResponse.class;
    }

    @Override
    public String getMethod() {
        return "findGroupIdsByDoctorId";
    }

    @Override
    public String getServiceId() {
        return "eh.groupMember";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
