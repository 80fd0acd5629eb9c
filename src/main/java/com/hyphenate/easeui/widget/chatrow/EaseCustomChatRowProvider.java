package com.hyphenate.easeui.widget.chatrow;

import com.hyphenate.chat.EMMessage;

/**
 * Lets a chat screen show its own rows for some messages.
 */
public interface EaseCustomChatRowProvider {
    /** Number of custom row types. */
    int getCustomChatRowTypeCount();

    /** Custom row type of the message (from 1), or 0 for a standard row. */
    int getCustomChatRowType(EMMessage message);
}
