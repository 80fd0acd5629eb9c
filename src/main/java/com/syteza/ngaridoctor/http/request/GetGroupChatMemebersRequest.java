/*
 * Asks findDoctorsByGroupId on eh.groupMemberService for the members of one group and maps the
 * reply to GroupMembersListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GroupMembersListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Description :获取群聊成员
 */
@JsonPropertyOrder("groupId")
public class GetGroupChatMemebersRequest implements BaseRequest {
    /**
     * Kept as a String and null unless set; it is the only property listed in the order
     * annotation.
     */
    public String groupId;
    @Override
    public Type getResponseClass() {
        return GroupMembersListResponse.class;
    }

    @Override
    public String getMethod() {
        return "findDoctorsByGroupId";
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
