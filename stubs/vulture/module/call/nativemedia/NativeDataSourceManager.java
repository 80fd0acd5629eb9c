/*
 * Stand-in for the native media data sources of the video-call SDK (vulture.module.call): frames
 * put for a source id are kept as that source's latest frame instead of going to the native
 * video engine, which is not here.
 */
package vulture.module.call.nativemedia;

import java.util.HashMap;
import java.util.Map;

public final class NativeDataSourceManager {
    private static final Map<String, byte[]> latestFrames = new HashMap<>();

    private NativeDataSourceManager() {
    }

    public static void putVideoData(String sourceId, byte[] data, int size, int width, int height, int rotation, boolean mirror) {
        if (sourceId == null || data == null) {
            return;
        }
        byte[] frame = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, frame, 0, frame.length);
        synchronized (latestFrames) {
            latestFrames.put(sourceId, frame);
        }
    }
}
