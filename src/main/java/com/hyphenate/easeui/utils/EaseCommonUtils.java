package com.hyphenate.easeui.utils;

import com.hyphenate.chat.EMConversation;

/**
 * Chat helpers: conversation types by the chat type number, doctor ids.
 */
public class EaseCommonUtils {

    /** 1 single chat, 2 group chat, anything else a chat room. */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1) {
            return EMConversation.EMConversationType.Chat;
        } else if (chatType == 2) {
            return EMConversation.EMConversationType.GroupChat;
        } else {
            return EMConversation.EMConversationType.ChatRoom;
        }
    }

    /**
     * Whether the name quoted in a group tip (between “ and ”) is the doctor's own name, e.g. "“张三”修改了群名" and
     * "张三".
     */
    public static boolean isSameDoctor(String detail, String doctorName) {
        if (detail == null || doctorName == null || doctorName.isEmpty()) {
            return false;
        }
        int start = detail.indexOf('“');
        int end = detail.indexOf('”', start + 1);
        if (start < 0 || end < 0) {
            return false;
        }
        return detail.substring(start + 1, end).equals(doctorName);
    }
}
