/*
 * Stands in for the app's customised xUtils addition com.lidroid.xutils.util.ImageFactory: makes
 * a smaller JPEG copy of a picked photo before it is uploaded.
 */
package com.lidroid.xutils.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {

    /** Longest side of a scaled image, in pixels. */
    public static final int MAX_SIDE = 1280;
    public static final int QUALITY = 80;

    private ImageFactory() {
    }

    /**
     * Writes a copy of the image at path with its longest side at most MAX_SIDE as JPEG beside the
     * system temp files and returns the copy's path; returns path itself when the image cannot be
     * read or written.
     */
    public static String getScaleImage(String path) {
        if (path == null || !new File(path).isFile()) {
            return path;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE * 2) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File out = new File(System.getProperty("java.io.tmpdir"), "scaled_" + System.currentTimeMillis() + "_"
                + new File(path).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            } finally {
                fos.close();
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.w("image not scaled: " + path, e);
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
