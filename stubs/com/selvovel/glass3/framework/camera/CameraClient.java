/*
 * Stand-in for the camera client of the smart-glasses device SDK (com.selvovel.glass3): keeps the
 * preview size, surfaces and callbacks it is given. There is no glasses camera here, so connect()
 * never reaches one: the client stays disconnected and no frame is delivered.
 */
package com.selvovel.glass3.framework.camera;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class CameraClient {
    private final List<Surface> previewSurfaces = new ArrayList<>();
    private CameraStatusListener statusListener;
    private IFrameCallback frameCallback;
    private PixelFormat pixelFormat;
    private int width;
    private int height;
    private boolean connected;

    public synchronized void setCameraStatusListener(CameraStatusListener listener) {
        statusListener = listener;
    }

    public synchronized void setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void connect() {
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void disconnect() {
        connected = false;
        previewSurfaces.clear();
        frameCallback = null;
    }

    public synchronized void addPreviewSurface(Surface surface, boolean recordable) {
        if (surface != null && !previewSurfaces.contains(surface)) {
            previewSurfaces.add(surface);
        }
    }

    public synchronized void removePreviewSurface(Surface surface) {
        previewSurfaces.remove(surface);
    }

    public synchronized void setFrameCallback(IFrameCallback callback, PixelFormat format) {
        frameCallback = callback;
        pixelFormat = format;
    }
}
