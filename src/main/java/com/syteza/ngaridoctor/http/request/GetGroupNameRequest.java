/*
 * Sends a groupId to getTitleByGroupId on eh.groupService; the reply type is left null.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder("groupId")
public class GetGroupNameRequest implements BaseRequest {
    /**
     * The only property, written under the name groupId.
     */
    public String groupId;

    @Override
    public String getMethod() {
        return "getTitleByGroupId";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.groupService";
    }

    @Override
    public String getUrl() {
        return null;
    }

}
