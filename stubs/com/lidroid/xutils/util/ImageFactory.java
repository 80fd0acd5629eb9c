/*
 * Stands in for the app's customised xUtils addition com.lidroid.xutils.util.ImageFactory: makes
 * a smaller JPEG copy of a picked photo before it is uploaded, as the FileCompressor stand-in does.
 */
package com.lidroid.xutils.util;

import com.image.compress.FileCompressor;

import java.io.File;

public class ImageFactory {

    private ImageFactory() {
    }

    /**
     * Writes a scaled JPEG copy of the image at path beside the system temp files and returns the
     * copy's path; returns path itself when the image cannot be read or written.
     */
    public static String getScaleImage(String path) {
        if (path == null) {
            return null;
        }
        return FileCompressor.compressFile(new File(path), new File(System.getProperty("java.io.tmpdir"))).getPath();
    }
}
