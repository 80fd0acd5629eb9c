/*
 * Serializable startup payload that carries the session token plus client details: app and OS
 * version, device identifiers, carrier, Wi-Fi and network state, and screen size.
 */
package com.syteza.ngaridoctor.http.request_legency;

import java.io.Serializable;

public class LoginAtStartRequest implements Serializable {
    public String token;
    public String version;// Android端版本号
    public String os;
    public String imei; // 手机序列号
    public String provider;// 运营商
    public String appid;
    public String appver;
    public String company;
    public String wifi; // Wifi状态
    public String networkStatus; // 网络状态
    public int width; // 屏幕宽度
    public int height; // 屏幕高度
}
