// Stand-in for the Easemob IM SDK (com.hyphenate.chat): one conversation, its messages kept in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    public enum EMSearchDirection {UP, DOWN}

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    public EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized void insertMessage(EMMessage message) {
        messages.add(message);
    }

    public synchronized void removeMessage(String msgId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                messages.remove(i);
            }
        }
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    /** Replaces the stored message with the same id; false when the conversation does not hold it. */
    public synchronized boolean updateMessage(EMMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(message.getMsgId())) {
                messages.set(i, message);
                return true;
            }
        }
        return false;
    }

    /**
     * The messages before the one with startMsgId (all messages when it is null), at most pageSize of them,
     * oldest first. Everything is in memory, so nothing new is loaded into getAllMessages().
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = messages.size();
        if (startMsgId != null) {
            end = 0;
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(startMsgId)) {
                    end = i;
                    break;
                }
            }
        }
        int start = Math.max(0, end - pageSize);
        return new ArrayList<>(messages.subList(start, end));
    }

    /**
     * Up to maxCount messages from timestamp on: UP takes the newest ones at or before it, DOWN the oldest ones
     * at or after it; either way oldest first.
     */
    public synchronized List<EMMessage> searchMsgFromDB(long timestamp, int maxCount, EMSearchDirection direction) {
        List<EMMessage> sorted = new ArrayList<>(messages);
        java.util.Collections.sort(sorted, new java.util.Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage a, EMMessage b) {
                return Long.compare(a.getMsgTime(), b.getMsgTime());
            }
        });
        List<EMMessage> result = new ArrayList<>();
        if (direction == EMSearchDirection.UP) {
            for (int i = sorted.size() - 1; i >= 0 && result.size() < maxCount; i--) {
                if (sorted.get(i).getMsgTime() <= timestamp) {
                    result.add(0, sorted.get(i));
                }
            }
        } else {
            for (int i = 0; i < sorted.size() && result.size() < maxCount; i++) {
                if (sorted.get(i).getMsgTime() >= timestamp) {
                    result.add(sorted.get(i));
                }
            }
        }
        return result;
    }
}
