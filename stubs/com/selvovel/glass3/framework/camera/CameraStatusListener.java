/*
 * Stand-in for the camera status listener of the smart-glasses device SDK (com.selvovel.glass3).
 */
package com.selvovel.glass3.framework.camera;

public interface CameraStatusListener {
    void onCameraConnected();

    void onCameraDisconnected();

    void onCameraServiceIsOccupied();
}
