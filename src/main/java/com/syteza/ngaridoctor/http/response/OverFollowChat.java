/*
 * A request rather than a response: through BaseRequest it names endFollowChat on
 * eh.followChatService and carries only a sessionId.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"sessionId"})
public class OverFollowChat implements BaseRequest {

    /**
     * 随访任务Id
     */
    public String sessionId;

    @Override
    public String getServiceId() {
        return "eh.followChatService";
    }

    @Override
    public String getMethod() {
        return "endFollowChat";
    }

    @Override
    public String getUrl() {
        // Both getUrl and getResponseClass return null; how a caller treats that null is decided
        // outside this class.
        return null;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }
}
