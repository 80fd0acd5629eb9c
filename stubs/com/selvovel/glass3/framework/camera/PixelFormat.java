/*
 * Stand-in for the camera frame formats of the smart-glasses device SDK (com.selvovel.glass3).
 */
package com.selvovel.glass3.framework.camera;

public enum PixelFormat {
    PIXEL_FORMAT_NV21
}
