package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * Texts for the notification of a new chat message.
 */
public class EaseNotifier {

    /**
     * The ticker text of a message: the sender's name (its "name" attribute) and a short form of the
     * content.
     */
    public String getTickerNotifyText(EMMessage message) {
        String name = message.getStringAttribute("name", "");
        return name.isEmpty() ? getMessageContent(message) : name + ": " + getMessageContent(message);
    }

    public String getMessageContent(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case LOCATION:
                return "[位置]";
            case FILE:
                return "[文件]";
            default:
                return "";
        }
    }
}
