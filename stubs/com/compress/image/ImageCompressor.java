/*
 * Stand-in for the image compressor com.compress.image.ImageCompressor (an outside library of
 * unknown origin): compress(File) makes the same scaled JPEG copy as the FileCompressor stand-in,
 * which it hands on to.
 */
package com.compress.image;

import android.content.Context;

import com.image.compress.FileCompressor;

import java.io.File;

public class ImageCompressor {
    private static ImageCompressor instance;

    private final Context context;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static synchronized ImageCompressor getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCompressor(context.getApplicationContext());
        }
        return instance;
    }

    public File compress(File file) {
        return FileCompressor.from(context).compress(file);
    }
}
