/*
 * Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk): a request from WeChat to the app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
