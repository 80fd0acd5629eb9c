/*
 * Stand-in for the camera frame callback of the smart-glasses device SDK (com.selvovel.glass3).
 */
package com.selvovel.glass3.framework.camera;

public interface IFrameCallback {
    void onFrameAvailable(byte[] data);
}
