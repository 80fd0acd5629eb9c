/*
 * Test content provider that plays the media store. put writes small PNG files under DCIM in
 * external storage, keeps them in a static list and registers this provider under
 * MediaStore.AUTHORITY. Queries on the external images URI return one row per file in put order.
 * Each file gets an older modified time than the one before, so that order is newest first.
 */
package com.android.sys.component.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's pictures for the picker: image files in external storage and the media store
 * ("media" authority) listing them as MediaStore.Images does, newest modified first.
 */
public class DeviceImages extends ContentProvider {

    /**
     * Static so that the provider instance Robolectric creates sees the files put wrote; it is
     * shared by every test in the JVM.
     */
    private static final List<File> IMAGES = new ArrayList<>();

    /** Writes the named images (folder/name.png, the first one newest) and registers the media store. */
    public static List<String> put(String... names) throws IOException {
        // Each put replaces the previous set of images.
        IMAGES.clear();
        long time = System.currentTimeMillis();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * IMAGES.size(), 120, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // time drops by one minute before each file, so three names get now minus one, two and
            // three minutes, in that order.
            file.setLastModified(time -= 60_000);
            IMAGES.add(file);
            paths.add(file.getAbsolutePath());
        }
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        return paths;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        // A null projection falls back to the DATA column alone, the file path.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // selection and sortOrder are ignored, so the rows always follow the list's order.
        for (File file : IMAGES) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.Images.Media.DATA: row[i] = file.getAbsolutePath(); break;
                    // File times are in milliseconds and this column is in seconds, so 125_000 ms
                    // becomes 125.
                    case MediaStore.Images.Media.DATE_MODIFIED: row[i] = file.lastModified() / 1000; break;
                    case MediaStore.Images.Media.DISPLAY_NAME: row[i] = file.getName(); break;
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports image/png; insert, delete and update below change nothing.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
