/*
 * Lists the doctor teams that a member belongs to, sending the member's id as mPid, and reads the
 * reply into DoctorGroupResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.DoctorGroupResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 根据医生 Id 查看他所属的群组
 */
@JsonPropertyOrder({"mPid"})
public class DoctorGroupService_FindTeamsByMemberIdRequest implements BaseRequest {

    // Jackson writes this public field under its own name, mPid, which matches the property order,
    // so renaming the field would change the property that is sent.
    public int mPid;

    @Override
    public String getServiceId() {
        return "eh.doctorGroupService";
    }

    @Override
    public String getMethod() {
        return "findTeamsByMemberId";
    }

    @Override
    public Type getResponseClass() {
        return DoctorGroupResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

}
