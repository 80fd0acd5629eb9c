/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk): WeChat is not installed here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
