package com.syteza.ngaridoctor.lightlive;

/**
 * Receives the outcome of a request made on behalf of the live course chat (a permission
 * request), through ChatActivityForLightLive.activeCallback.
 */
public interface ResultCallback {
    void onResult(boolean granted);
}
