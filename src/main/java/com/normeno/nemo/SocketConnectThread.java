/*
 * Opens the signalling WebSocket on a background thread and registers the user on it once the
 * handshake completes. The server URL comes from the build environment, and the ngr.rtc system
 * property can override it. run() builds a SocketClient, publishes it in the
 * SocketConnectionManager singleton and blocks until the handshake ends. The static connecting
 * flag is raised by the constructor and lowered by onOpen, onClose or an exception in run(). While
 * it is up, SocketConnectionManager.connect will not start another thread. Incoming text is passed
 * to SocketConnectionManager.handleMessage, and a close moves the socket to backupSocket and calls
 * reconnect.
 */
package com.normeno.nemo;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.module.EndPoint;
import com.normeno.nemo.module.RegisterBean;

import java.net.URI;
import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

/**
 * rtc连接线程
 */

public class SocketConnectThread extends Thread {

    private NemoSDKForSelrozo sdk;
    private String userId;
    private String tokenId;
    private String roleId;

    /**
     * Shared by every instance and read by SocketConnectionManager.connect; while it is true, a
     * second connection thread is not started.
     */
    public static boolean connecting = false;
    private static String serverUrl;
    /**
     * Captured once at class load, so initServerUrl compares against this value even if
     * EnvironmentSwitcher.environment is reassigned later.
     */
    private static DevelopmentEnvironment environment = EnvironmentSwitcher.environment;

    static {
        // Fills serverUrl at class load; run() calls initServerUrl again before each connection,
        // so the ngr.rtc property is read fresh every time.
        initServerUrl();
    }

    /**
     * Picks the URL through an if-chain on the environment. An environment with no branch keeps
     * the previous serverUrl (null if none was ever set), unless ngr.rtc supplies one.
     */
    public static void initServerUrl() {
        if (environment == DevelopmentEnvironment.Release) {
            //正式环境
            serverUrl = "ws://203.0.113.10:9090/";
        }else if (environment == DevelopmentEnvironment.Operate || environment == DevelopmentEnvironment.PreRelease || environment == DevelopmentEnvironment.PreView) {
            //技术部准正式环境
            serverUrl = "ws://203.0.113.11:9090/";
        } else if (environment == DevelopmentEnvironment.Test) {
            //测试环境
            serverUrl = "ws://rtc-test.example:9290/";
        } else if (environment == DevelopmentEnvironment.DevTest) {
            //开发联调环境
            serverUrl = "ws://203.0.113.12:9090/";
        } else if (environment == DevelopmentEnvironment.Develop) {
            //dev环境
            serverUrl = "ws://203.0.113.12:9690/";
        } else if (environment == DevelopmentEnvironment.FEATURE1) {
            //Feature1开发环境
            serverUrl = "ws://203.0.113.12:9690/";
        } else if (environment == DevelopmentEnvironment.FEATURE4) {
            //Feature4开发环境
            serverUrl = "ws://203.0.113.12:10390/";
        } else if (environment == DevelopmentEnvironment.FEATURE5) {
            //Feature5开发环境
            serverUrl = "ws://203.0.113.12:9590/";
        } else if (environment == DevelopmentEnvironment.FEATURE3) {
            //Feature3开发环境
            serverUrl = "ws://203.0.113.13:9090/";
        } else if (environment == DevelopmentEnvironment.Nnzhys) {
            serverUrl = "ws://rtc-region.example:9190/";
        } else if (environment == DevelopmentEnvironment.Zxyy) {
            serverUrl = "ws://203.0.113.14:9090/";
        } else if (environment == DevelopmentEnvironment.Zlys) {
            serverUrl = "ws://203.0.113.15:9090";
        }
        // A setting, the system property ngr.rtc, points the signalling socket at another server.
        serverUrl = System.getProperty("ngr.rtc", serverUrl);
        LogUtils.i(serverUrl);
    }


    public SocketConnectThread(NemoSDKForSelrozo sdk, String userId, String tokenId, String roleId) {
        this.sdk = sdk;
        this.userId = userId;
        this.tokenId = tokenId;
        this.roleId = roleId;
        // Raised during construction, before start(), so a caller that checks the flag right after
        // creating the thread already sees a connection in progress.
        connecting = true;
    }

    @Override
    public void run() {
        super.run();
        try {
            initServerUrl();
            // A malformed or null URL throws here. The catch below then clears the socket and the
            // connecting flag, so a later connect() can try again.
            URI uri = new URI(serverUrl);
            // The socket is stored in the manager before connecting, so sendMessage and the
            // callbacks can reach it while the handshake is still running.
            SocketConnectionManager.getInstance().socket = new SocketClient(uri, new org.java_websocket.drafts.Draft_6455(),
                    userId, tokenId, roleId);
            // Clears the user-closed mark so that sendMessage and reconnect act on this new
            // connection.
            SocketConnectionManager.getInstance().setClosedByUser(false);
            // connectBlocking waits for the handshake. If it fails, the reference is dropped so
            // that SocketConnectionManager.connect sees no socket and can start a new thread.
            if (!SocketConnectionManager.getInstance().socket.connectBlocking()) {
                SocketConnectionManager.getInstance().socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SocketConnectionManager.getInstance().socket = null;
            connecting = false;
        }
    }

    /**
     * Sends the local broadcast WRBRTC_CONNECT_CHANGE with the given value in the extra "status";
     * onOpen sends 1. It uses sdk.application as the context.
     */
    private void broadcastConnectState(int i) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(sdk.application);
        Intent intent = new Intent("android.intent.action.WRBRTC_CONNECT_CHANGE");
        intent.putExtra("status", i);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Inner, not static, so its callbacks can reach the enclosing thread's sdk and
     * broadcastConnectState.
     */
    public class SocketClient extends WebSocketClient {

        private String userId;

        private String tokenId;

        private String roleId;

        public SocketClient(URI serverURI, Draft draft, String userId,
                            String tokenId, String roleId) {
            super(serverURI, draft);
            this.userId = userId;
            this.tokenId = tokenId;
            this.roleId = roleId;
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            LogUtils.i("onOpen");
            // A socket kept from the previous close is only shut now that a replacement is open.
            if (SocketConnectionManager.getInstance().backupSocket != null) {
                SocketConnectionManager.getInstance().backupSocket.close();
                SocketConnectionManager.getInstance().backupSocket = null;
            }
            broadcastConnectState(1);
            RegisterBean bean = new RegisterBean();
            bean.topic = "REG";

            EndPoint endPoint = new EndPoint();
            endPoint.userId = userId;
            endPoint.tokenId = tokenId;
            endPoint.roleId = roleId;
            endPoint.appType = "2";
            endPoint.appVersion = SystemUtils.getAppVersionName();
            // Reports "1" if the SDK says a call is connected, otherwise "0".
            endPoint.isInVideo = sdk.isConnected() ? "1" : "0";
            endPoint.client = "3";
            endPoint.version = "0";

            bean.endPoint = endPoint;

            // These are the topics the server is asked to push;
            // SocketConnectionManager.handleMessage dispatches on the same topic strings.
            ArrayList<String> topics = new ArrayList<String>();
            topics.add("missedCalls");
            topics.add("invite");
            topics.add("cancel");
            topics.add("reject");
            topics.add("CONFERENCE_INVITE");
            topics.add("CONFERENCE_ACCEPT");
            topics.add("CONFERENCE_CANCEL");
            topics.add("CONFERENCE_REJECT");
            topics.add("CONFERENCE_QUIT");
            topics.add("CONFERENCE_CALL");
            bean.topics = topics;
            try {
                send(JsonParse.getInstance().getJsonFromObject(bean));
                LogUtils.d("REG Server");
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
            }
            connecting = false;
        }

        @Override
        public void onMessage(String message) {
            LogUtils.i("onMessage:" + message);
            // Keeps the raw text in a static field before dispatching it.
            SocketConnectionManager.lastMessage = message;
            SocketConnectionManager.getInstance().handleMessage(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            connecting = false;
            LogUtils.i("Connection closed by " + (remote ? "remote peer" : "us"));
            // The closed socket becomes backupSocket, which the next onOpen closes. Setting socket
            // to null lets connect() start a fresh thread.
            SocketConnectionManager.getInstance().backupSocket = SocketConnectionManager.getInstance().socket;
            SocketConnectionManager.getInstance().socket = null;
            sdk.listener.onReady();
            // reconnect sleeps for one second on the thread that delivers this callback. It
            // returns early when offline, or on Lollipop and later while in call mode.
            SocketConnectionManager.getInstance().reconnect();
        }

        @Override
        public void onError(Exception e) {
            LogUtils.i("onError: " + e.getMessage());
            // Only the socket reference is dropped and the listener is told it is ready; unlike
            // onClose, no reconnect is started here.
            SocketConnectionManager.getInstance().socket = null;
            if(sdk != null && sdk.listener != null) {
                sdk.listener.onReady();
            }
        }
    }

}
