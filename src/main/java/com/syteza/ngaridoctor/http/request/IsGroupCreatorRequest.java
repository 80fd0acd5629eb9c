/*
 * Describes an isOwner call on eh.groupMemberService that sends a group id string and an int
 * doctor id; getResponseClass returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes groupId first, then doctorId.
 */
@JsonPropertyOrder({"groupId", "doctorId"})
public class IsGroupCreatorRequest implements BaseRequest {

    public String groupId;
    public int doctorId;

    @Override
    public String getMethod() {
        return "isOwner";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.groupMemberService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
