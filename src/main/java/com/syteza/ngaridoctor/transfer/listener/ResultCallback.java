/*
 * Single-method callback that passes back a result as an untyped Object.
 */
package com.syteza.ngaridoctor.transfer.listener;

public interface ResultCallback {
    void onResult(Object result);
}
