/*
 * Lazily created singleton that owns the app's CallManager and plugs a CallEventDispatcher into it
 * as its listener, so other components subscribe with addListener and masks. openSignalConnection
 * logs in to the signal channel and also schedules a check-alive job, registers a connectivity
 * receiver and starts listening to phone call state. closeSignalConnection stops the phone
 * listener, releases the client and unregisters the receiver. During a phone call the shared
 * listener closes the signal socket and marks CheckAliveSchedualService as in call mode. When the
 * phone returns to idle, it clears the mark and reconnects.
 */
package com.normeno.videochat;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.call.CallListener2;
import com.normeno.call.CallManager;
import com.normeno.nemo.SocketConnectionManager;

/**
 * 管理 CallManager 的单例，通过 CallEventDispatcher
 * 将多个 CallListener2 与 CallManager 关联起来、管理视频呼叫链路的状态。
 * </p>
 * 将 CallEventDispatcher 对象作为 CallListener2 子类设置给 CallManager，由
 * CallEventDispatcher 将回调分发给其他 CallListener2 监听者，使得sdk事件分发统一到该枢纽。
 * </p>
 *
 * @see CallEventDispatcher
 */
public class VideoCallManager {
    private CallEventDispatcher eventDispatcher;

    public CallManager callClient;

    private static volatile VideoCallManager instance;

    /**
     * Double-checked locking on a volatile field: the first caller builds the instance from the
     * application context, and later calls skip the lock.
     */
    public static VideoCallManager getInstance() {
        if (instance == null) {
            synchronized (VideoCallManager.class) {
                if (instance == null) {
                    instance = new VideoCallManager((Application) AppBootstrap.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    public VideoCallManager(Application app) {
        callClient = new CallManager(app);
        eventDispatcher = new CallEventDispatcher();
        // Because the dispatcher is registered here, SDK callbacks reach subscribers only through
        // its masks.
        callClient.setListener(eventDispatcher);
    }

    /**
     * 事件监听添加
     *
     * @param listener  事件监听者
     * @param eventMask 监听者关注事件掩码
     */
    public void addListener(CallListener2 listener, int eventMask) {
        eventDispatcher.addListener(listener, eventMask);
    }

    /**
     * 事件监听移除
     *
     * @param listener 事件监听者实例
     */
    public void removeListener(CallListener2 listener) {
        eventDispatcher.removeListener(listener);
    }

    /**
     * 服务器认证登录
     */
    public int login() {
        // The result of callPeer is returned unchanged; only 0 is logged as success.
        int ret = callClient.callPeer(AppSession.getInstance().chatVideoAccountId, "123456");
        if (ret == 0) {
            LogUtils.i("VideoCall login action send success!");
        } else {
            LogUtils.w("VideoCall login action send failed!");
        }
        return ret;
    }

    /**
     * 打开signal通道
     */
    public void openSignalConnection(String account, String pwd, String vperid) {
        this.callClient.login(account, pwd, vperid);
        LogUtils.i("createSignalConnection");

        // JobScheduler exists from Lollipop on. Job id 1 runs no earlier than 240000 ms (4
        // minutes) and no later than 260000 ms (4 minutes 20 seconds), on any network. Scheduling
        // the same id again replaces a pending job. schedule returns a positive value on success,
        // so 0 or below is logged as a failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler js =
                    (JobScheduler) ((Application) AppBootstrap.getInstance().getContext()).getSystemService(Context.JOB_SCHEDULER_SERVICE);

            JobInfo.Builder builder = new JobInfo.Builder(1,
                new ComponentName(((Application) AppBootstrap.getInstance().getContext()).getPackageName(),
                    CheckAliveSchedualService.class.getName()));

            builder.setMinimumLatency(240000); //at-least 4 minute to run
            builder.setOverrideDeadline(260000);

            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            int jid = js.schedule(builder.build());

            if (jid <= 0) {
                LogUtils.w("JobSchedual start failed.");
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Recreates the receiver if an earlier closeSignalConnection cleared the field.
        if (networkReceiver == null) {
            networkReceiver = new NetworkStatusReceiver();
        }
        ((Application) AppBootstrap.getInstance().getContext()).registerReceiver(networkReceiver, intentFilter);

        TelephonyManager telMgr =
                (TelephonyManager) ((Application) AppBootstrap.getInstance().getContext()).getSystemService(Context.TELEPHONY_SERVICE);
        telMgr.listen(VideoCallManager.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private NetworkStatusReceiver networkReceiver = new NetworkStatusReceiver();

    /**
     * One static listener is shared, and it is the same object closeSignalConnection passes with
     * LISTEN_NONE to stop updates. Socket work runs on a new thread each time, so the callback
     * does not wait on it.
     */
    private static PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CheckAliveSchedualService.inCallMode = false;
                    }
                    LogUtils.i("TelephonyManager.CALL_STATE_IDLE");
                    // Reconnects only while a doctor is in the session.
                    if (AppSession.doctor != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SocketConnectionManager.getInstance().reconnect();
                            }
                        }).start();
                    }
                    break;
                // Ringing and off-hook both set in-call mode and close the socket.
                case TelephonyManager.CALL_STATE_RINGING:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CheckAliveSchedualService.inCallMode = true;
                    }
                    LogUtils.i("TelephonyManager.CALL_STATE_RINGING");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SocketConnectionManager.getInstance().closeSocket();
                        }
                    }).start();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CheckAliveSchedualService.inCallMode = true;
                    }
                    LogUtils.i("TelephonyManager.CALL_STATE_OFFHOOK");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SocketConnectionManager.getInstance().closeSocket();
                        }
                    }).start();
                    break;
            }
        }
    };

    /*
     * 主动断开信令端的连接
     */
    public void closeSignalConnection() {
        LogUtils.i("closeSignalConnection");
        TelephonyManager telMgr =
                (TelephonyManager) ((Application) AppBootstrap.getInstance().getContext()).getSystemService(Context.TELEPHONY_SERVICE);
        telMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        this.callClient.release();

        // Unregistering and then nulling the field makes a second close skip the unregister.
        // openSignalConnection recreates the receiver.
        if (networkReceiver != null) {
            ((Application) AppBootstrap.getInstance().getContext()).unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    public CallEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }
}
