/*
 * Handles the result of downloading an image file and makes the saved file visible to the system
 * gallery. On success it asks the media scanner to scan the file path and shows a toast that the
 * image was saved; on failure it shows an error toast. insertImage offers a second route: it
 * inserts the file into MediaStore, broadcasts a scan request and opens the scanner connection
 * built in the constructor. That connection's client scans the path, broadcasts again and
 * disconnects. LocalMediaStore is a separate helper that writes a JPEG copy and a micro thumbnail
 * into MediaStore rows by hand.
 */
package com.lidroid.xutils.bitmap.callback;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.AppBootstrap;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class ImageDownloadCallBack extends RequestCallBack<File> {

    /**
     * Used as a local file path by every method here.
     */
    private String mUrlPath;
    private String mSimpleName;

    public ImageDownloadCallBack(String urlPath, String simpleName) {
        mUrlPath = urlPath;
        mContext = AppBootstrap.getInstance().getContext();
        mSimpleName = simpleName;
        // The connection is only built here; it is opened by insertImage, and only then do the
        // client callbacks run.
        mMediaConn = new MediaScannerConnection(mContext,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {
                        LogUtils.e("xxx scannerConnected, scan local path:"
                                + mUrlPath);
                        // Once connected, the scanner is asked to scan the single file at mUrlPath
                        // as an image.
                        mMediaConn.scanFile(mUrlPath, "image/*");
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        LogUtils.e("xxx scan complete");
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        mContext.sendBroadcast(mediaScanIntent);
                        // Disconnecting after the one scan ends the connection, so each
                        // insertImage call connects again.
                        mMediaConn.disconnect();
                    }

                });
    }

    private Context mContext;
    MediaScannerConnection mMediaConn;

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        // This static scan uses no MIME type and no callback, and it does not go through
        // mMediaConn.
        MediaScannerConnection.scanFile(mContext, new String[]{mUrlPath}, null,
                null);
        ToastHelper.showShort("已保存到系统相册");
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        ToastHelper.showShort("保存图片失败");
    }

    /**
     * Returns the content URI string from MediaStore, or null when the insert throws. The scan
     * broadcast and scanner connection run either way.
     */
    public String insertImage() {
        String uriImage = null;
        try {
            uriImage = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), mUrlPath, mSimpleName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(mUrlPath));
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
        mMediaConn.connect();
        return uriImage;
    }


    /**
     * A static helper with a private constructor that writes the decoded image and a thumbnail
     * into MediaStore rows itself.
     */
    public static class LocalMediaStore {

        private static String TAG = "ImageDownloadCallBack$LocalMediaStore";

        private LocalMediaStore() {
        }

        /**
         * The stream is opened only so that a missing file fails at once with
         * FileNotFoundException. The image itself is decoded from the path, and the bitmap is
         * recycled after the insert.
         */
        public static String insertImage(ContentResolver cr, String imagePath, String name, String description) throws FileNotFoundException {
            FileInputStream fileInputStream = new FileInputStream(imagePath);
            String stringUrl;
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                stringUrl = insertImage(cr, imagePath, bitmap, name, description);
                if (null != bitmap) {
                    bitmap.recycle();
                }
            } finally {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
            return stringUrl;
        }

        /**
         * Returns the new image row URI as a string, or null. The row is created first; if the
         * bitmap is null because decoding failed, or if any later step throws, the row is deleted
         * again so no empty entry is left.
         */
        private static String insertImage(ContentResolver cr, String path, Bitmap source, String title, String description) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.DESCRIPTION, description);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

            Uri url = null;
            String stringUrl = null; // value to be returned

            try {
                url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (null == url) {
                    return null;
                }

                if (null != source) {
                    OutputStream imageOut = cr.openOutputStream(url);

                    try {
                        // The copy stored in the row is a JPEG at quality 50, so it is smaller and
                        // lossier than the source file.
                        source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
                    } finally {
                        if (imageOut != null) {
                            try {
                                imageOut.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    long id = ContentUris.parseId(url);

                    // Instead of using MINI_KIND, we are calling StoreThumbnail with the width and the height of the final thumbnail pass in as arguments.
                    Bitmap miniThumbnail = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                            MediaStore.Images.Thumbnails.MINI_KIND, null);
                    // The micro thumbnail is scaled from the mini thumbnail, and its result is
                    // only logged. If no mini thumbnail exists, the null bitmap makes
                    // StoreThumbnail throw, and the catch below deletes the image row.
                    Bitmap shrinkbitmap = (Bitmap) StoreThumbnail(cr,
                            miniThumbnail, id, 50F, 50F,
                            MediaStore.Images.Thumbnails.MICRO_KIND);
                    if (null != shrinkbitmap) {
                        LogUtils.e(TAG + "success");
                    } else {
                        LogUtils.d(TAG + "error");
                    }
                } else {
                    Log.e(TAG, "Failed to create thumbnail, removing original");
                    cr.delete(url, null, null);// 内容解析者删除一条记录
                    url = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to insert image", e);
                if (null != url) {
                    cr.delete(url, null, null);
                    url = null;
                }
            }

            // url is still set only when every step succeeded.
            if (null != url) {
                stringUrl = url.toString();
            }

            return stringUrl;
        }

        /**
         * Scales src to exactly width by height without keeping the aspect ratio, and stores it as
         * a thumbnail row of the given kind linked to the image id. Returns the scaled bitmap, or
         * null if no row or stream could be obtained or writing failed.
         */
        private static Bitmap StoreThumbnail(ContentResolver cr, Bitmap src, long id, float width, float height, int kind) {
            // Create the matrix to scale it
            Matrix matrix = new Matrix();

            // For example, a 400 by 200 source with a target of 50 by 50 gives scales of 0.125 and
            // 0.25, so the thumbnail comes out 50 by 50.
            float scaleX = width / src.getWidth();
            float scaleY = height / src.getHeight();

            matrix.setScale(scaleX, scaleY);

            Bitmap thumb = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

            ContentValues values = new ContentValues(4);
            values.put(MediaStore.Images.Thumbnails.KIND, kind);
            values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) id);
            values.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
            values.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());

            Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);

            if (null == url) {
                return null;
            }

            try {
                OutputStream thumbOut = cr.openOutputStream(url);

                if (null == thumbOut) {
                    return null;
                }
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
                thumbOut.close();
                return thumb;
            } catch (FileNotFoundException ex) {
                return null;
            } catch (IOException ex) {
                return null;
            }
        }
    }
}
