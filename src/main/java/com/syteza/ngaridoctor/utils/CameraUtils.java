/*
 * Reports which camera facings the device has by scanning Camera.getCameraInfo for every camera
 * index; below Gingerbread no camera is reported, so all three checks return false there.
 */
package com.syteza.ngaridoctor.utils;

import android.hardware.Camera;
import android.os.Build;

public class CameraUtils {

    private static boolean hasCameraFacing(int facing) {
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        // Returns at the first camera whose facing matches, so several back cameras still count
        // once, and zero cameras gives false.
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (facing == cameraInfo.facing) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBackCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean hasFrontCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static boolean hasFrontCameraOnly() {
        return !hasBackCamera() && hasFrontCamera();
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
