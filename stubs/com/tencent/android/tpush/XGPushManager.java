/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): no push server is reached.
 * Registration answers with a local token on the main thread; no message ever arrives.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class XGPushManager {
    private static final String TAG = "XGPushStandIn";
    private static String account;

    /** Binds the account; the callback gets a local device token. */
    public static void registerPush(Context context, final String acct, final XGIOperateCallback callback) {
        account = acct;
        Log.d(TAG, "registerPush " + acct);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess("local-xg-token-" + acct, 0);
                }
            });
        }
    }

    /** Unbinds the account. */
    public static void delAccount(Context context, final String acct, final XGIOperateCallback callback) {
        Log.d(TAG, "delAccount " + acct);
        account = null;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(acct, 0);
                }
            });
        }
    }

    /** The notification click that started this activity; null, as no notification is shown. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static String getAccount() {
        return account;
    }
}
