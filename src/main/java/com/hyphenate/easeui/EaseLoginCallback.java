/*
 * Callback for a login attempt: success, or failure with code and message.
 */
package com.hyphenate.easeui;

/**
 * 注释：登录回调
 */

public interface EaseLoginCallback {
    void onSuccess();
    void onFail(int code, String message);
}
