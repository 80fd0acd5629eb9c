/*
 * Sends a group id, a list of doctor ids and a single doctorId to addMembersToGroup on
 * eh.groupMemberService, with no response type or URL.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Keys follow the declared order; doctorId is a primitive int, so it is never null and reads 0
 * when unset.
 */
@JsonPropertyOrder(value =
        {"groupId", "doctorIds", "doctorId"})
public class AddGroupMembersRequest implements BaseRequest {

    public String groupId;
    public ArrayList<Integer> doctorIds;
    public int doctorId;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "addMembersToGroup";
    }

    @Override
    public String getServiceId() {
        return "eh.groupMemberService";
    }

    @Override
    public String getUrl()
    {
        return null;
    }
}
