/*
 * Builds the process-wide WeChat IWXAPI once, under the class lock, from the bootstrap context,
 * and registers the app id with WeChat before handing it out.
 */
package com.android.sys.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syteza.ngaridoctor.AppBootstrap;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 应用共用的微信 API，app id 取自 manifest 的 meta-data WX_APP_ID。
 */
public class WxApiFactory {

    private static IWXAPI api;

    private WxApiFactory() {
    }

    public static synchronized IWXAPI getApi() {
        if (api == null) {
            Context context = AppBootstrap.getInstance().getContext();
            String appId = appId(context);
            api = WXAPIFactory.createWXAPI(context, appId, false);
            api.registerApp(appId);
        }
        return api;
    }

    private static String appId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // Read as Object and converted with toString because a manifest meta-data value made
            // only of digits is stored as a number, not a String.
            Object id = meta != null ? meta.get("WX_APP_ID") : null;
            return id != null ? id.toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package or missing meta-data gives an empty id; the API is still created
            // and cached with it.
            return "";
        }
    }
}
