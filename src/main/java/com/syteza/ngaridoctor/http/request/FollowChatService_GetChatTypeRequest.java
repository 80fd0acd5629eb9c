/*
 * Asks "eh.followChatService" for the chat type through "getChatType", sending mdpid and doctorId,
 * and declares its own nested GetChatTypeBean as the reply type.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.lang.reflect.Type;

@JsonPropertyOrder({"organId", "professionType", "flag"})
public class FollowChatService_GetChatTypeRequest implements BaseRequest {
    public String mdpid;
    public int doctorId;

    @Override
    public Type getResponseClass() {
        return GetChatTypeBean.class;
    }

    @Override
    public String getMethod() {
        return "getChatType";
    }

    @Override
    public String getServiceId() {
        return "eh.followChatService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    // Nested reply holder with flag, teamId and sessionId; it is Serializable, and its public
    // fields let Jackson fill them directly without setters.
    public static class GetChatTypeBean implements Serializable {
        public int flag;
        public int teamId;
        public String sessionId;

    }
}
