/*
 * Manages the chat client session for the app's logged-in user. The chat id is the environment's
 * chat-id prefix plus the user's id, and every login and registration uses the single
 * CHAT_PASSWORD. chatLogin logs in when disconnected, only reports success when already connected
 * as that id, and logs out then retries when another id holds the connection. Code that waits on
 * chat login queues a LoginCallback through addChatLoginCallback, and the login driver drains the
 * queue with onChatSuccess or onChatFail. One static connection listener tears down session, push
 * account, notifications and activities when the account is removed or logs in on another device.
 */
package com.hyphenate.easeui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginCallback;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.LinkedList;

public class ChatAccountManager {
    private static final String CHAT_DOCTORNAME_DEV = "dev_doctor_";
    private static final String CHAT_DOCTORNAME_TEST = "test_doctor_";
    private static final String CHAT_DOCTORNAME_RELEASE = "doctor_";

    /**
     * Shared password for every chat id, used both by login and by account creation in RegistTask.
     */
    private static final String CHAT_PASSWORD = "<chat-password>";

    /**
     * Callbacks waiting for chat login to finish; each is called once by onChatSuccess or
     * onChatFail, after which the list is cleared, so a callback added later waits for the next
     * outcome.
     */
    private static LinkedList<LoginCallback> mChatLoginCallbacks = new LinkedList<>();

    /**
     * Logs in again only when the client is disconnected and the session still has a logged-in
     * user; an existing connection, even under another id, is left as it is here.
     */
    public static void reConnect() {
        if (!EMClient.getInstance().isConnected()) {
            UserInfoResponse userInfo = AppSession.getInstance().getLoginUser();
            if (userInfo != null) {
                chatLogin(userInfo);
            }
        }
    }


    /**
     * True only when a session user exists, the client is connected and its current user equals
     * the id chatLogin would build; a connection held by another id counts as not logged in.
     */
    public static boolean isChatLogined() {
        UserInfoResponse userInfo = AppSession.getInstance().getLoginUser();
        if (userInfo == null) {
            return false;
        }

        String userName = EnvironmentSwitcher.environment.getChatIdPrefix() + userInfo.getBody().getId();
        LogUtils.i("环信聊天登录用户名和密码：" + userName);
        return EMClient.getInstance().isConnected() && EMClient.getInstance().getCurrentUser().equals(userName);
    }

    public static void chatLogin(final UserInfoResponse userInfo, final EMCallBack callBack) {

        // Same id formula as isChatLogined, so both agree on which account counts as logged in.
        final String chatName = EnvironmentSwitcher.environment.getChatIdPrefix() + userInfo.getBody().getId();

        LogUtils.i("环信聊天登录用户名和密码：" + chatName);
        if (EMClient.getInstance().isConnected()) {
            String currentId = EMClient.getInstance().getCurrentUser();
            if (currentId.equals(chatName)) {
                LogUtils.i("环信已经登录：" + chatName);
                if (callBack != null)
                    callBack.onSuccess();
            } else {
                // Another account holds the connection: it is logged out first, and the logout
                // callback calls chatLogin again, which then takes the disconnected branch.
                logoutthenLogin(userInfo, callBack);
                LogUtils.i(currentId + "环信其他账号自动登录需要退出：" + chatName);

            }
        } else {
            EMClient.getInstance().login(chatName, CHAT_PASSWORD, new EMCallBack() {//回调
                public void onSuccess() {
                    // Groups and conversations are loaded into the client before the caller's
                    // onSuccess runs.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    LogUtils.i("环信登陆成功");
                    if (callBack != null)
                        callBack.onSuccess();
                }


                @Override
                public void onProgress(int status, String statusMessage) {
                    if (callBack != null)
                        callBack.onProgress(status, statusMessage);
                }

                @Override
                public void onError(int code, String error) {
                    LogUtils.i("环信登陆失败" + code + "error" + error + "id" + EMClient.getInstance().getCurrentUser());
                    // An unknown id starts account creation in the background, but the caller
                    // still receives this error and no login is retried here; a later chatLogin or
                    // reConnect can then succeed.
                    if (code == EMError.USER_NOT_FOUND) {
                        regist(chatName);
                    }
                    if (callBack != null) {
                        callBack.onError(code, error);
                    }
                }
            });

            // Reached only in the disconnected branch; addConnectionListener adds only one
            // listener no matter how often this runs.
            addConnectionListener();
        }
    }

    /**
     * If already logged in, the callback completes at once and is not queued; otherwise it waits
     * for onChatSuccess or onChatFail.
     */
    public static void addChatLoginCallback(LoginCallback callback) {
        if (isChatLogined()) {
            callback.onComplete();
        } else {
            mChatLoginCallbacks.add(callback);
        }
    }


    public static void onChatSuccess() {
        for (LoginCallback callback : mChatLoginCallbacks) {
            callback.onComplete();
        }
        mChatLoginCallbacks.clear();
    }

    public static void onChatFail(int code, String error) {
        for (LoginCallback callback : mChatLoginCallbacks) {
            callback.onError(code, error);
        }

        mChatLoginCallbacks.clear();
    }

    /**
     * 切换环信登录账号
     */
    public static void logoutthenLogin(final UserInfoResponse userInfo) {
        logoutthenLogin(userInfo, null);
    }

    /**
     * Logs out, then on success runs chatLogin with the same callback; a logout failure goes to
     * the callback and no login is attempted, and progress is not forwarded.
     */
    private static void logoutthenLogin(final UserInfoResponse userInfo, final EMCallBack callBack) {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                chatLogin(userInfo, callBack);
            }

            @Override
            public void onError(int code, String error) {
                if (callBack != null)
                    callBack.onError(code, error);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    public static void chatLogin(UserInfoResponse userInfo) {
        chatLogin(userInfo, null);
    }


    /**
     * Reports whether the client kept a previous login, not whether it is connected now;
     * isChatLogined checks the live connection and the id.
     */
    public static boolean isLogin() {
        return EMClient.getInstance().isLoggedInBefore();
    }


    /**
     * 环信登出
     */
    public static void loginOut() {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.w("环信  --------------chat  退出聊天系统");
            }

            @Override
            public void onError(int code, String error) {

            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * 注册
     */
    public static void regist(String chatName) {
        new RegistTask().execute(chatName);
    }

    /**
     * Runs the blocking createAccount call off the main thread; a failure is only printed, nobody
     * is notified, and registration does not log in.
     */
    static class RegistTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                EMClient.getInstance().createAccount(params[0], CHAT_PASSWORD);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Set once by addConnectionListener and never cleared, which keeps the listener from being
     * added twice.
     */
    private static MyConnectionListener sConnectionListener;

    public static void addConnectionListener() {
        if (sConnectionListener != null) {
            return;
        }
        MyConnectionListener connectionListener = new MyConnectionListener();
        sConnectionListener = connectionListener;
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    private static class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            // The listener may be called off the main thread, so handling is posted to the main
            // looper, where the toasts, login screen and finishAll in onChatLogout run.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only account removal and login on another device end the session; any other
                    // disconnect just checks the network.
                    if (error == EMError.USER_REMOVED) {

                        loginOut();
                        LoginManager.getInstance().onAppStart();
                        onChatLogout(true);
                    } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        loginOut();
                        LoginManager.getInstance().onAppStart();
                        onChatLogout(false);
                    } else {
                        NetUtils.hasNetwork(AppBootstrap.getInstance().getContext());
                    }
                }
            });
        }
    }

    /**
     * Tears down local state after a forced logout: cancels all notifications, drops the push
     * account, clears AppSession, then logs out of chat and finishes every activity in the stack.
     */
    private static void onChatLogout(boolean removedFromServer) {
        NotificationManager nm = (NotificationManager) AppBootstrap.getInstance().getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        XGPushManager.delAccount(AppBootstrap.getInstance().getContext(), "*", new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LogUtils.d("SUCCESS to unregisterPush xinge");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                LogUtils.e("FAIL to unregisterPush xinge");
            }
        });
        if (AppSession.getInstance() != null) {
            AppSession.getInstance().clear();
        }
        // In the foreground the user gets a toast and the login screen, and a removed account's
        // saved credentials become empty strings; in the background only a removed account's
        // credentials are reset, to null, with no login screen.
        if (SystemUtils.isAppInForeground(AppBootstrap.getInstance().getContext())) {
            if (removedFromServer) {
                LoginManager.getInstance().saveCredentials("", "");
                ToastHelper.show("此账号已经被注销，请使用新帐号登陆。", Config.mediumTimeout);
            } else {
                ToastHelper.show("此账号已经在其他设备上登录，将退出。", Config.mediumTimeout);
            }

            LoginManager.getInstance().openLogin();
        } else {
            if (removedFromServer) {
                LoginManager.getInstance().saveCredentials(null, null);
            }
        }

        loginOut();

        // Runs last, so session and credentials are already cleared when the activities close.
        ActivityStack.finishAll();
    }

}
