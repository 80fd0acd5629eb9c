package com.hyphenate.easeui.widget;

import com.hyphenate.chat.EMMessage;

/**
 * The message list of a chat; its rows report clicks through MessageListItemClickListener.
 */
public class EaseChatMessageList {

    public interface MessageListItemClickListener {
        /** Resend of a failed message was asked for. */
        void onResendClick(EMMessage message);

        /** Returns true when the click is handled; otherwise the row handles it itself. */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);
    }
}
