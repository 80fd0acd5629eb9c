/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk): the API it makes finds no
 * WeChat app; an intent that carries WeChat's answer (extras _wxapi_command_type and
 * _wxapi_baseresp_errcode, as WeChat sends them to the app's WXEntryActivity) reaches the
 * handler's onResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) {
                    return false;
                }
                final int type = intent.getIntExtra("_wxapi_command_type", 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
                resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
