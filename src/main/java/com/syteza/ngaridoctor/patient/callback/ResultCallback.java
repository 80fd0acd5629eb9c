/*
 * Single-method callback interface that hands one result of type T to its listener.
 */
package com.syteza.ngaridoctor.patient.callback;

public interface ResultCallback<T> {
    void onResult(T data);
}
