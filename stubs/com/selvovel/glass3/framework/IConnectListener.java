/*
 * Stand-in for the glasses service connection listener of the smart-glasses device SDK
 * (com.selvovel.glass3).
 */
package com.selvovel.glass3.framework;

public interface IConnectListener {
    void onStatusChange(boolean isConnected);
}
