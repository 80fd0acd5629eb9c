/*
 * Reacts to connectivity broadcasts. When either the mobile or the Wi-Fi network reports connected
 * and a doctor session exists, it drops the socket connection and opens it again.
 */
package com.normeno.videochat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syteza.ngaridoctor.AppSession;
import com.lidroid.xutils.util.LogUtils;
import com.normeno.nemo.SocketConnectionManager;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            //获取ConnectivityManager对象对应的NetworkInfo对象
            //获取联网状态的NetworkInfo对象
            ConnectivityManager systemService = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobNetInfo = systemService
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            NetworkInfo wifiNetInfo = systemService
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Either network being connected is enough. A broadcast reporting loss of connection
            // falls through and does nothing.
            if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                //网络已连接
                LogUtils.i("Network connected.");
                if (AppSession.doctor != null) {
                    // The socket is closed before reconnecting, so a socket bound to the previous
                    // network is dropped first.
                    SocketConnectionManager.getInstance().disconnect();
                    SocketConnectionManager.getInstance().reconnect();
                }

            }

        }
    }
}
