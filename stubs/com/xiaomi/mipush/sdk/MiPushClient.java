/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushClient: no push service is reached; unregistering
 * only logs.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    public static void unregisterPush(Context context) {
        Log.d("MiPushStandIn", "unregisterPush");
    }
}
