/*
 * Stand-in for the service manager of the smart-glasses device SDK (com.selvovel.glass3): binds
 * to the glasses' service and hands out the device manager and the camera client. No glasses are
 * attached here: the service binds at once, the device manager reports no device and the camera
 * client never connects.
 */
package com.selvovel.glass3.framework;

import android.content.Context;

import com.selvovel.glass3.framework.camera.CameraClient;

import java.util.ArrayList;
import java.util.List;

public final class GlassServiceManager {
    private static final GlassServiceManager INSTANCE = new GlassServiceManager();

    private final List<IConnectListener> connectListeners = new ArrayList<>();
    private final DeviceManager deviceManager = new DeviceManager();
    private final CameraClient cameraClient = new CameraClient();
    private Context context;

    private GlassServiceManager() {
    }

    public static GlassServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isConnected() {
        return context != null;
    }

    public synchronized void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public synchronized void addConnectListener(IConnectListener listener) {
        if (listener != null && !connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public CameraClient getCameraClient() {
        return cameraClient;
    }
}
