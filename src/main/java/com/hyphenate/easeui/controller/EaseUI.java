package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

/**
 * Entry of the chat UI: the notifier and the provider of user nicks and avatars.
 */
public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();

    private final EaseNotifier notifier = new EaseNotifier();
    private EaseUserProfileProvider userProfileProvider;
    private Context appContext;
    private EMOptions options;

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

    /**
     * Initialises the chat UI once with the application context and the IM options; true only on the first call.
     */
    public synchronized boolean init(Context context, EMOptions options) {
        if (appContext != null) {
            return false;
        }
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.options = options;
        return true;
    }

    public Context getContext() {
        return appContext;
    }
}
