/*
 * Callback interface that hands one untyped result to its receiver.
 */
package com.syteza.ngaridoctor.settings.callback;

public interface ObjectCallback {
    void accept(Object result);
}
