/*
 * Maps the app identifier string to one of a fixed set of constants and caches the first
 * successful result in sAppKey. getKey reads the NGR_APPID manifest meta-data first. When that is
 * empty, it falls back to a value stored in preferences.
 */
package com.syteza.ngaridoctor;

import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.utils.AppUtils;
import com.lidroid.xutils.util.LogUtils;

/**
 * 第三方平台Key
 * <p/>
 */
public enum  AppKey {
    APP_SELROZO_DOCTOR,
    APP_SELROZO_DOCTOR_SHCHILD,
    APP_SELROZO_DOCTOR_WUHAN,
    APP_MOBOLE_DOCTOR,
    APP_SELROZO_DOCTOR_PUYIJIA,
    APP_SELROZO_DOCTOR_TJYYGLD,
    APP_SELROZO_DOCTOR_SHLY,
    APP_SELROZO_DOCTOR_NNZHYS,
    APP_XKYL,
    APP_ZLYS;

    public static AppKey sAppKey;
    public static AppKey getKey(){
        // Only a successful match is cached. A null result is recomputed on the next call, so a
        // preference written later can still take effect.
        if(sAppKey != null) return sAppKey;
        String appkey = AppUtils.getMetaData(AppBootstrap.getInstance().getContext(), "NGR_APPID");
        if(StringUtils.isEmpty(appkey)){
            //动态获取第三方标识
            appkey = PreferenceHelper.getStringValue("ngr_thirdpart_auth", "thirdpart_appkey", null);
            if(StringUtils.isEmpty(appkey)) {
                LogUtils.w("APPKEY IS NULL!");
                return null;
            }
        }

        // Each case compares the whole string, case-sensitively. selrozo-doctor-ZLYS maps to
        // APP_ZLYS rather than to a SELROZO constant.
        switch (appkey) {
            case "selrozo-doctor":
                return sAppKey = APP_SELROZO_DOCTOR;
            case "selrozo-doctor-SHChild":
                return sAppKey = APP_SELROZO_DOCTOR_SHCHILD;
            case "selrozo-doctor-WuHanH":
                return sAppKey = APP_SELROZO_DOCTOR_WUHAN;
            case "selrozo-doctor-PUYIJIA":
                return sAppKey = APP_SELROZO_DOCTOR_PUYIJIA;
            case "selrozo-doctor-TJYYGLD":
                return sAppKey = APP_SELROZO_DOCTOR_TJYYGLD;
            case "selrozo-doctor-SHLY":
                return sAppKey = APP_SELROZO_DOCTOR_SHLY;
            case "selrozo-doctor-NNZHYS":
                return sAppKey = APP_SELROZO_DOCTOR_NNZHYS;
            case "selrozo-doctor-ZLYS":
                return sAppKey = APP_ZLYS;
            // Unlisted values fall through to substring checks. An identifier containing
            // mobileDoctor or MobileDoctor anywhere maps to APP_MOBOLE_DOCTOR, while xkyl must
            // match exactly.
            default:
                if(appkey.contains("mobileDoctor")
                        || appkey.contains("MobileDoctor")) return sAppKey = APP_MOBOLE_DOCTOR;
                else if(appkey.equals("xkyl")) return sAppKey = APP_XKYL;
                LogUtils.w("APP key is invalid!");
                return null;
        }
    }
}
