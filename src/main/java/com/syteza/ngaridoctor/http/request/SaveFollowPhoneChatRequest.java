/*
 * Carries one raw Map of chat fields for the saveFollowPhoneChat call on eh.followChatService, and
 * declares the reply as a Boolean.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Type;
import java.util.Map;

//<editor-fold desc="followChatService.saveFollowPhoneChat ">

/**
 * Method: saveFollowPhoneChat
 * Description: 医生端保存随访聊天消息
 *
 * @param doctokey
 * @param patintkey
 * @param msgType
 * @param msg
 * @param status
 */

@JsonPropertyOrder("map")
public class SaveFollowPhoneChatRequest implements BaseRequest
{


    /**
     * map : {"doctokey":810229,"patintkey":"586634b652725dc94e30ab4d","msgType":0,"msg":"测试消息","status":false}
     */

    public Map map;

    @Override
    public Type getResponseClass() {
        // Creates an anonymous TypeReference subclass so that its captured generic argument can be
        // read back. For Boolean this yields the same Type as Boolean.class, and a new instance is
        // made on each call.
        return new TypeReference<Boolean>() {}.getType();
    }

    @Override
    public String getMethod() {
        return "saveFollowPhoneChat";
    }

    @Override
    public String getServiceId() {
        return "eh.followChatService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
