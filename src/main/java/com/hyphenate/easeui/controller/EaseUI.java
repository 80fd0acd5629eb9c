package com.hyphenate.easeui.controller;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

/**
 * Entry of the chat UI: the notifier and the provider of user nicks and avatars.
 */
public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    private final EaseNotifier notifier = new EaseNotifier();
    private EaseUserProfileProvider userProfileProvider;

    /**
     * Keeps the nick and avatar of chat users, fed from the messages they send.
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);

        void put(EMMessage message);
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    /**
     * The single chat conversation with this user id, created when there is none yet.
     */
    public static EMConversation getConversation(String userId) {
        return EMClient.getInstance().chatManager().getConversation(userId, EMConversation.EMConversationType.Chat, true);
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProfileProvider) {
        this.userProfileProvider = userProfileProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }
}
