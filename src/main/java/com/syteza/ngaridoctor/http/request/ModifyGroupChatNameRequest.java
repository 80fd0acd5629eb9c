/*
 * Describes a call to updateTitleAndSendMsg on eh.groupService, which carries a group id, a new
 * group name, urtId and name; no response type is given.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Jackson writes groupId, groupName, urtId, then name; urtId is the only int field, so it appears
 * as 0 when unset.
 */
@JsonPropertyOrder({"groupId", "groupName", "urtId", "name"})
public class ModifyGroupChatNameRequest implements  BaseRequest{

    public  String groupId;
    public  String groupName;
    public  int urtId;
    public  String name;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "updateTitleAndSendMsg";
    }

    @Override
    public String getServiceId() {
        return "eh.groupService";
    }
}
