/*
 * Generic callback that delivers one result of type T to its receiver.
 */
package com.syteza.ngaridoctor.settings.callback;

public interface ResultCallback<T> {
    void accept(T result);
}
