/*
 * Stands in for xUtils 2's com.lidroid.xutils.bitmap.BitmapCommonUtils: the screen size, used as
 * the default largest decode size of BitmapUtils.
 */
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

    private BitmapCommonUtils() {
    }

    public static BitmapSize getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new BitmapSize(dm.widthPixels, dm.heightPixels);
    }
}
