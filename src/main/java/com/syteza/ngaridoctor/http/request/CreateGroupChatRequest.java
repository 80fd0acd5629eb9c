/*
 * Creates a group chat owned by one doctor, with a list of member ids and a group name, and reads
 * the reply into CreateGroupChatResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CreateGroupChatResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 创建群，并且返回群 id
 */
@JsonPropertyOrder({"doctorId", "memeberIds", "groupName"})
public class CreateGroupChatRequest implements BaseRequest {

    /**
     * 创建这个群的医生 id
     */
    public int doctorId;
    /**
     * 想把谁拉来这个群里
     */
    public ArrayList<Integer> memeberIds;
    /**
     * 群名称
     */
    public String groupName;

    // The group deletion request uses this same group service, so the method name is what selects
    // creation here.
    @Override
    public String getServiceId() {
        return "eh.groupService";
    }

    @Override
    public String getMethod() {
        return "creatChatGroup";
    }

    // Unlike the group exit and delete requests, this call names a response type, because the
    // reply carries data back to the caller.
    @Override
    public Type getResponseClass() {
        return CreateGroupChatResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }



}
