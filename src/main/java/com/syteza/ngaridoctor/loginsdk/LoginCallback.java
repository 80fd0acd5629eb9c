/*
 * Callback for a login outcome: an error id with a message, or completion.
 */
package com.syteza.ngaridoctor.loginsdk;

/**
 * 登录回调
 */
public interface LoginCallback {
    void onError(int id, String msg);
    void onComplete();
}
