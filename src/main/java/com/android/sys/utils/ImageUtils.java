/*
 * Creates xUtils BitmapUtils loaders, either one shared loader created lazily for the app or a
 * fresh one on demand, and scales bitmaps with a Matrix.
 */
package com.android.sys.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

/**
 * 图片加载器的创建和位图缩放。
 */
public class ImageUtils {

    private static BitmapUtils sharedBitmapUtils;

    private ImageUtils() {
    }

    /**
     * 新的图片加载器：解码不超过屏幕大小，按 EXIF 方向旋转。各实例共用内存和磁盘缓存。
     */
    public static BitmapUtils createBitmapUtils(Context context) {
        BitmapUtils utils = new BitmapUtils(context);
        utils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
        utils.configDefaultAutoRotation(true);
        return utils;
    }

    /** 整个应用共用的一个图片加载器。 */
    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        // Created once under the class lock from the application context when there is one, so a
        // later call's context is ignored and the shared loader does not keep the first caller's
        // Activity.
        if (sharedBitmapUtils == null) {
            sharedBitmapUtils = createBitmapUtils(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sharedBitmapUtils;
    }

    /**
     * 缩放到 width x height。keepRatio 为 true 时保持宽高比，整张图放进该范围内；
     * 否则拉伸到正好该大小。
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean keepRatio) {
        // A null bitmap or a non-positive target size returns the input itself, with no copy made.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float sx = (float) width / bitmap.getWidth();
        float sy = (float) height / bitmap.getHeight();
        if (keepRatio) {
            // Example: 200x100 into 100x100 gives sx 0.5 and sy 1.0; keepRatio uses 0.5 for both,
            // giving 100x50, while stretching gives 100x100.
            float s = Math.min(sx, sy);
            sx = s;
            sy = s;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        // The final true turns on filtering while scaling, which smooths the resized pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
