/*
 * Stand-in for the USB device listener of the smart-glasses device SDK (com.selvovel.glass3).
 */
package com.selvovel.glass3.framework;

import android.hardware.usb.UsbDevice;

public interface OnDeviceConnectListener {
    void onAttach(UsbDevice device);

    void onDettach(UsbDevice device);

    void onConnect(UsbDevice device);

    void onDisconnect(UsbDevice device);

    void onCancel(UsbDevice device);

    void onFail(UsbDevice device, int code);

    void onBootStart();

    void onBootSuccess();

    void onBootFail();
}
