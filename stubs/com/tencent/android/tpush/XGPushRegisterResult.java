/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): no push server is reached.
 * Registration answers with a local token on the main thread; no message ever arrives.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private String token;
    private String account;

    public XGPushRegisterResult(String token, String account) {
        this.token = token;
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }
}
