/*
 * Stand-in for the image compressor com.image.compress.FileCompressor (an outside library of
 * unknown origin): compress(File) writes a JPEG copy of the photo, scaled to at most 1280 px on its
 * longer side at quality 80, into the app's cache; a file it cannot decode is returned unchanged.
 */
package com.image.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCompressor {
    static final int MAX_SIDE = 1280;
    static final int QUALITY = 80;

    private final Context context;

    private FileCompressor(Context context) {
        this.context = context;
    }

    public static FileCompressor from(Context context) {
        return new FileCompressor(context);
    }

    public File compress(File file) {
        return compressFile(file, new File(context.getCacheDir(), "compressed"));
    }

    public static File compressFile(File file, File outDir) {
        if (file == null || !file.exists()) {
            return file;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return file;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return file;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        outDir.mkdirs();
        File out = new File(outDir, "c_" + System.currentTimeMillis() + "_" + file.getName());
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
            return out;
        } catch (IOException e) {
            return file;
        } finally {
            bitmap.recycle();
        }
    }
}
