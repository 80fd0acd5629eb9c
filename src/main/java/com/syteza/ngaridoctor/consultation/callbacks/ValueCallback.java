/*
 * Single-method callback that receives one untyped value from its caller.
 */
package com.syteza.ngaridoctor.consultation.callbacks;

public interface ValueCallback {
    void accept(Object t );

}
