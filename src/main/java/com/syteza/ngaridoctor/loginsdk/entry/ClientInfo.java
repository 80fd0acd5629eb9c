/*
 * Builds a serializable description of this app install and device for the login layer. The
 * build's identity (appid, entrance, clientType and push ids) is combined with the OS version, app
 * version, screen size, manufacturer, Wi-Fi SSID, network type and SIM operator. Every field is
 * filled once, during construction, from AppBootstrap's context and system helpers, so an instance
 * reflects the state at the moment it was created and is never refreshed.
 */
package com.syteza.ngaridoctor.loginsdk.entry;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.utils.AppUtils;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;

import java.io.Serializable;

public class ClientInfo implements Serializable {
    public String os = "Android";
    public String version;
    /**
     * Default application id. The constructor replaces it with the NGR_APPID meta-data value when
     * that is non-empty, and the default switch branch then copies the result into entrance.
     */
    public String appid = "sample-doctor";
    public String appver;
    public int width;
    public int height;
    public String company;
    public String wifi;
    public String networkStatus;
    public String provider;

    public String entrance;

    /**
     * Stays empty unless the AppKey falls through to the default branch, where it becomes
     * "APP_SDK".
     */
    public String clientType = "";
    public String miPushAppId = "";
    public String miPushAppKey = "";
    public String hwPushAppId = "";

    /**
     * This is a field initializer, so the device id is read before the constructor body runs, each
     * time an instance is created.
     */
    public String token = SystemUtils.getDeviceId(AppBootstrap.getInstance().getContext());

    public ClientInfo() {
        // Meta-data overrides the hard-coded appid. A missing or empty value keeps the default.
        String newAppid = AppUtils.getMetaData(AppBootstrap.getInstance().getContext(), "NGR_APPID");
        if (!StringUtils.isEmpty(newAppid)) appid = newAppid;

        // The build's AppKey picks the entrance string and push ids. Each listed key sets fixed
        // values, so a new key needs its own case here or it is treated as an SDK embed.
        AppKey key = AppKey.getKey();
        if (key != null) {
            switch (key) {
                case APP_SELROZO_DOCTOR: {
                    entrance = "Android@sample-doctor@0";
                    miPushAppId = "YOUR_MI_PUSH_APP_ID_1";
                    miPushAppKey = "YOUR_MI_PUSH_APP_KEY_1";
                    hwPushAppId = "YOUR_HW_PUSH_APP_ID_1";
                    break;
                }
                case APP_SELROZO_DOCTOR_SHCHILD: {
                    entrance = "Android@sample-doctor@1000090";
                    miPushAppId = "YOUR_MI_PUSH_APP_ID_2";
                    miPushAppKey = "YOUR_MI_PUSH_APP_KEY_2";
                    hwPushAppId = "YOUR_HW_PUSH_APP_ID_2";
                    break;
                }
                case APP_SELROZO_DOCTOR_WUHAN: {
                    entrance = "Android@sample-doctor@1000895";
                    miPushAppId = "YOUR_MI_PUSH_APP_ID_3";
                    miPushAppKey = "YOUR_MI_PUSH_APP_KEY_3";
                    hwPushAppId = "YOUR_HW_PUSH_APP_ID_3";
                    break;
                }
                case APP_SELROZO_DOCTOR_PUYIJIA: {
                    entrance = "Android@sample-doctor@1000872";
                    miPushAppId = "YOUR_MI_PUSH_APP_ID_4";
                    miPushAppKey = "YOUR_MI_PUSH_APP_KEY_4";
                    hwPushAppId = "YOUR_HW_PUSH_APP_ID_4";
                    break;
                }
                case APP_SELROZO_DOCTOR_TJYYGLD: {
                    entrance = "Android@sample-doctor@1000873";
                    miPushAppId = "YOUR_MI_PUSH_APP_ID_5";
                    miPushAppKey = "YOUR_MI_PUSH_APP_KEY_5";
                    hwPushAppId = "YOUR_HW_PUSH_APP_ID_5";
                    break;
                }
                case APP_SELROZO_DOCTOR_SHLY: {
                    entrance = "Android@sample-doctor@1000899";
                    miPushAppId = "YOUR_MI_PUSH_APP_ID_6";
                    miPushAppKey = "YOUR_MI_PUSH_APP_KEY_6";
                    hwPushAppId = "YOUR_HW_PUSH_APP_ID_6";
                    break;
                }
                case APP_SELROZO_DOCTOR_NNZHYS: {
                    entrance = "Android@sample-doctor@1001049";
                    miPushAppId = "YOUR_MI_PUSH_APP_ID_7";
                    miPushAppKey = "YOUR_MI_PUSH_APP_KEY_7";
                    hwPushAppId = "YOUR_HW_PUSH_APP_ID_7";
                    break;
                }
                case APP_ZLYS: {
                    miPushAppId = "YOUR_MI_PUSH_APP_ID_8";
                    miPushAppKey = "YOUR_MI_PUSH_APP_KEY_8";
                    hwPushAppId = "YOUR_HW_PUSH_APP_ID_1";
                    break;
                }
                // Any other key reuses appid, already overridden by meta-data, as the entrance.
                // For example, NGR_APPID "abc" gives entrance "abc". The client is then marked as
                // "APP_SDK".
                default: {
                    entrance = appid;
                    clientType = "APP_SDK";
                    break;
                }
            }
        } else {
            // With no AppKey, the toast appears in debug mode or in any environment other than
            // Release and Nnzhys. In every case entrance falls back to the same value as
            // APP_SELROZO_DOCTOR.
            if (AppBootstrap.isDebugMode() || (!EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)&&!EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys))) {
                ToastHelper.showShort("第三方必须配置name 为 NGR_APPID 的meta-data");
            }
            entrance = "Android@sample-doctor@0";
        }

        // Device and network details are read after the identity fields, each from a system helper
        // at construction time.
        version = SystemUtils.getOsVersion();
        appver = SystemUtils.getAppVersionName();
        width = DisplayUtils.getScreenWidth();
        height = DisplayUtils.getScreenHeight();
        company = SystemUtils.getManufacturer();
        wifi = StringUtils.formatSsid(SystemUtils.getWifiSsid());
        networkStatus = SystemUtils.getNetworkType();
        provider = SystemUtils.getSimOperatorName();
    }

}
