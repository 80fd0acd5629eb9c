/*
 * Connects a glasses camera service to the native video pipeline. checkDevice starts the glass
 * service, registers a device listener and tells the caller's SelvoVelDeviceListener when the
 * device is connected. open connects a camera client, and once the camera is connected the preview
 * surface and an NV21 frame callback are attached. Each frame is then pushed to
 * NativeDataSourceManager. close detaches the surface, disconnects the client and unregisters the
 * device listener, and a device disconnect event also runs close.
 */
package com.valvirex.sdk.otf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.log.L;
import android.util.Log;
import android.view.Surface;

import com.selvovel.glass3.framework.camera.PixelFormat;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * Selvovel Camera
 */
public class SelvoVelCamera {

    private static final String TAG = "SelvoVelCamera";
    private com.selvovel.glass3.framework.DeviceManager mDeviceManager;
    /**
     * True only while mDeviceListener is registered; unregisterDevice clears it with getAndSet, so
     * one registration is undone at most once.
     */
    private AtomicBoolean mRegisterDevice = new AtomicBoolean(false);
    /**
     * Never reset, so mIConnectListener is added to the service at most once per instance, however
     * often checkDevice runs.
     */
    private AtomicBoolean mAddConnectListener = new AtomicBoolean(false);
    private com.selvovel.glass3.framework.camera.CameraClient mCameraClient;
    /**
     * mCtx.get() returns null once the context has been collected, and that null is what
     * checkDevice then passes to init.
     */
    private WeakReference<Context> mCtx;
    /**
     * The width and height serve both as the preview size and as the basis of each frame's buffer
     * length.
     */
    private int mHeight;
    private int mWidth;
    private Surface mPreviewSurface;
    /**
     * While null, frames go only to the local preview id.
     */
    private String mLocalSourceId;
    private SelvoVelDeviceListener mSelvoVelDeviceListener;
    private final boolean mDumpFps = false;
    private long time;
    private int frameFPS;

    public SelvoVelCamera(Context context, SelvoVelDeviceListener listener) {
        L.i(TAG, "SelvoVelCamera create");
        mCtx = new WeakReference<>(context);
        mSelvoVelDeviceListener = listener;
    }

    /**
     * The frame callback reads the id on every frame, so a new id applies from the next frame on.
     */
    public void updateSourceID(String sourceId) {
        mLocalSourceId = sourceId;
    }


    /**
     * When the service is not yet connected, this initialises it; mIConnectListener then calls
     * checkDevice again on each status change. If getDeviceManager throws, mDeviceManager keeps
     * its old value and no listener is registered until a later call. Once registration has
     * succeeded, later calls skip everything below, including the status check.
     */
    public void checkDevice() {
        L.i(TAG, "checkDevice");
        if (!com.selvovel.glass3.framework.GlassServiceManager.getInstance().isConnected()) {
            com.selvovel.glass3.framework.GlassServiceManager.getInstance().init(mCtx.get());
            if (!mAddConnectListener.getAndSet(true)) {
                com.selvovel.glass3.framework.GlassServiceManager.getInstance().addConnectListener(mIConnectListener);
            }
        }

        if(!mRegisterDevice.get()) {
            try {
                mDeviceManager = com.selvovel.glass3.framework.GlassServiceManager.getInstance().getDeviceManager();
            } catch (Exception e) {
                StackTraceElement[] stackTrace = e.getStackTrace();
                for (StackTraceElement el : stackTrace) {
                    L.i(TAG, el.toString());
                }
            }

            L.i(TAG, "mDeviceManager " + mDeviceManager);
            if(mDeviceManager != null && !mRegisterDevice.get()) {
                mDeviceManager.registerDeviceListener(mDeviceListener);
                mRegisterDevice.set(true);
            }

            if (mDeviceManager != null) {
                int status = mDeviceManager.getDeviceStatus();
                L.i(TAG, "mDeviceManager status " + status);
                // Reports an already-connected device straight away, since this status check runs
                // only during the first successful registration.
                if (status == com.selvovel.glass3.framework.DeviceManager.STATUS_CONNECTED && mSelvoVelDeviceListener != null) {
                    mSelvoVelDeviceListener.onConnect();
                }
            }
        }

    }

    /**
     * When a client is already connected, the surface, size and frame callback change at once.
     * Otherwise only the surface is stored and a new client connects, and onCameraConnected
     * attaches them later. A failure there is only logged, which can leave mCameraClient null or
     * unconnected.
     */
    public void open(int width, int height, Surface previewSurface) {
        L.i(TAG, "open" + width + ", " + height + ", surface " + previewSurface + ", localSourceId " + mLocalSourceId);
        mHeight = height;
        mWidth = width;

        //如果已经打开了，那么直接更新viewSource 数据
        if(connected()) {
            // When already connected, the old surface is handed back through removePreviewSurface
            // before the new one is attached, the same call close() makes.
            if(mPreviewSurface != null) {
                mCameraClient.removePreviewSurface(mPreviewSurface);
            }
            mPreviewSurface = previewSurface;
            mCameraClient.setPreviewSize(mWidth, mHeight);
            mCameraClient.addPreviewSurface(mPreviewSurface, false);
            mCameraClient.setFrameCallback(mIFrameCallback, PixelFormat.PIXEL_FORMAT_NV21);
        } else {
            mPreviewSurface = previewSurface;
            try {
                mCameraClient = com.selvovel.glass3.framework.GlassServiceManager.getInstance().getCameraClient();
                mCameraClient.setCameraStatusListener(mCameraStatusListener);
                mCameraClient.setPreviewSize(mWidth, mHeight);
                mCameraClient.connect();
            } catch (Exception e) {
                L.e(TAG, "", e);
            }
        }
    }



    private void unregisterDevice() {
        if (mDeviceManager != null && mDeviceListener != null) {
            if (mRegisterDevice.getAndSet(false)) {
                mDeviceManager.unregisterDeviceListener(mDeviceListener);
                mDeviceManager = null;
                L.i(TAG, "unregisterDevice");
            }
        }
    }

    private boolean connected() {
        return mCameraClient != null && mCameraClient.isConnected();
    }

    private com.selvovel.glass3.framework.camera.IFrameCallback mIFrameCallback = new com.selvovel.glass3.framework.camera.IFrameCallback() {

        @Override
        public void onFrameAvailable(byte[] data) {

            if (mLocalSourceId != null) {
                // The buffer length is one NV21 frame: a full-size luma plane plus chroma at half
                // that size. For 1280x720, 1280*720*3 = 2764800, and halved that gives 1382400
                // bytes. Multiplying before dividing keeps odd products exact until the final
                // integer division.
                NativeDataSourceManager.putVideoData(mLocalSourceId, data, mWidth * mHeight * 3/2, mWidth, mHeight, 0, true);
            }
            // Every frame also goes to the fixed preview id, whether or not a source id is set.
            NativeDataSourceManager.putVideoData("LocalPreviewID", data, mWidth * mHeight * 3/2, mWidth, mHeight, 0, true);
        }
    };

    /**
     * The surface is removed before disconnecting, and mCameraClient is nulled so connected()
     * reports false afterwards. Because unregisterDevice also runs, device events stop until
     * checkDevice registers the listener again.
     */
    public void close() {
        L.i(TAG, "close ");
        if (mCameraClient != null) {
            if(mPreviewSurface != null) {
                mCameraClient.removePreviewSurface(mPreviewSurface);
                mPreviewSurface = null;
            }
            mCameraClient.disconnect();
            L.i(TAG, "disconnect ");
            mCameraClient = null;
        }
        unregisterDevice();
    }

    public void release() {
        close();
        // With the listener cleared, later device connects or checkDevice calls notify no one.
        mSelvoVelDeviceListener = null;
    }

    private final com.selvovel.glass3.framework.OnDeviceConnectListener mDeviceListener = new com.selvovel.glass3.framework.OnDeviceConnectListener() {

        @Override
        public void onDettach(UsbDevice usbDevice) {

        }

        @Override
        public void onAttach(UsbDevice usbDevice) {
            Log.v(TAG, "OnDeviceConnectListener#onAttach:");
        }

        @Override
        public void onConnect(UsbDevice usbDevice) {
            L.i(TAG, "OnDeviceConnectListener#onConnect:");
            // Forwards every device connect to the caller, who can then call open.
            if (mSelvoVelDeviceListener != null) {
                mSelvoVelDeviceListener.onConnect();
            }
        }

        @Override
        public void onDisconnect(UsbDevice usbDevice) {
            L.i(TAG, "OnDeviceConnectListener#onDisconnect:");
            // close also unregisters this listener, so further device events arrive only after
            // checkDevice runs again.
            close();
        }

        @Override
        public void onCancel(UsbDevice usbDevice) {
            Log.v(TAG, "OnDeviceConnectListener#onCancel:");
        }

        @Override
        public void onFail(UsbDevice usbDevice, int code) {
            L.i(TAG, "OnDeviceConnectListener#onFail:");
        }

        @Override
        public void onBootStart() {

        }

        @Override
        public void onBootSuccess() {

        }

        @Override
        public void onBootFail() {

        }
    };

    private com.selvovel.glass3.framework.camera.CameraStatusListener mCameraStatusListener = new com.selvovel.glass3.framework.camera.CameraStatusListener() {

        @Override
        public void onCameraConnected() {
            L.i(TAG, "onCameraConnected");
            try {
                // Fetches the client again, replacing the reference open stored, then attaches the
                // surface that open saved in mPreviewSurface.
                mCameraClient = com.selvovel.glass3.framework.GlassServiceManager.getInstance().getCameraClient();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mCameraClient == null) {
                L.e(TAG, "cameraClient is null");
                return;
            }
            mCameraClient.addPreviewSurface(mPreviewSurface, false);
            mCameraClient.setFrameCallback(mIFrameCallback, PixelFormat.PIXEL_FORMAT_NV21);
        }


        @Override
        public void onCameraDisconnected() {
            L.i(TAG, "onCameraDisconnected");
        }

        @Override
        public void onCameraServiceIsOccupied() {
            L.i(TAG, "onCameraServiceIsOccupied");
        }

    };

    private com.selvovel.glass3.framework.IConnectListener mIConnectListener = new com.selvovel.glass3.framework.IConnectListener() {

        @Override
        public void onStatusChange(boolean isConnected) {
            L.i(TAG, "onStatusChange isConnected = " + isConnected);
            // Runs on every status change, including a disconnect, where checkDevice
            // re-initialises the service.
            checkDevice();
        }
    };

    /**
     * Callback the caller supplies to learn when the glasses device is connected.
     */
    public interface  SelvoVelDeviceListener {
        void onConnect();
    }
}
