/*
 * Carries the code posted on EventBus by the QR payment screen.
 */
package com.syteza.ngaridoctor.publicmodule.pay;

/**
 * 二维码支付页面发出的事件
 */
public class PayEvent {
    public int code;

    public PayEvent(int code) {
        this.code = code;
    }
}
