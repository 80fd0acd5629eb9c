// Stand-in for the Easemob IM SDK (com.hyphenate.chat): the IM client. Login is local: any account name signs in.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * An IM client kept in memory, with no server behind it.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<>();
    private String currentUser;
    private boolean connected;
    private boolean debugMode;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /**
     * This only rejects a null or empty name; no account is made anywhere.
     */
    public void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.isEmpty()) {
            throw new HyphenateException(com.hyphenate.EMError.GENERAL_ERROR, "empty user name");
        }
    }

    /**
     * Any name and password sign in at once on the calling thread and never fail, where the SDK
     * checks them with its server asynchronously.
     */
    public void login(String username, String password, EMCallBack callBack) {
        List<EMConnectionListener> listeners;
        synchronized (this) {
            currentUser = username;
            connected = true;
            listeners = new ArrayList<>(connectionListeners);
        }
        for (EMConnectionListener listener : listeners) {
            listener.onConnected();
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        synchronized (this) {
            currentUser = null;
            connected = false;
        }
        chatManager.clear();
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public synchronized void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Huawei push token for offline messages: kept here, as no IM server is reached. */
    private String hmsPushAppId;
    private String hmsPushToken;

    public synchronized void sendHMSPushTokenToServer(String appId, String token) {
        hmsPushAppId = appId;
        hmsPushToken = token;
    }

    public synchronized void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
