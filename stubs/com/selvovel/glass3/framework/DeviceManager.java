/*
 * Stand-in for the device manager of the smart-glasses device SDK (com.selvovel.glass3): keeps
 * the device listeners; no glasses are ever attached, so its status stays STATUS_NO_DEVICE and no
 * listener is called.
 */
package com.selvovel.glass3.framework;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    public static final int STATUS_NO_DEVICE = 0;
    public static final int STATUS_CONNECTED = 6;

    private final List<OnDeviceConnectListener> listeners = new ArrayList<>();

    public synchronized void registerDeviceListener(OnDeviceConnectListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterDeviceListener(OnDeviceConnectListener listener) {
        listeners.remove(listener);
    }

    public int getDeviceStatus() {
        return STATUS_NO_DEVICE;
    }
}
