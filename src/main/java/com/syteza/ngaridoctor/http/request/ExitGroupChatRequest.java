/*
 * Removes a doctor from a group chat, sending the group id, doctor id and needPush flag in that
 * order; nothing is read back.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"groupId", "doctorId", "needPush"})
public class ExitGroupChatRequest implements BaseRequest {

    /**
     * 群 id
     */
    public String groupId;
    /**
     * 退群的医生 Id
     */
    public int doctorId;

    /**
     * 是否需要推送到消息，是否为解散群聊的消息
     */
    public boolean needPush;

    // Goes to the group member service, whereas deleting a whole group goes to the group service.
    @Override
    public String getServiceId() {
        return "eh.groupMemberService";
    }

    @Override
    public String getMethod() {
        return "exitGroupChat";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
