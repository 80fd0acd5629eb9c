/*
 * Finds every image in the device's external MediaStore, newest first, and can group those paths
 * by the name of their parent folder into FileTraversal objects, then merge the groups back into
 * one list sorted by each file's lastModified time. decodeSampled reads an image through the
 * ContentResolver twice, first for its bounds and then scaled down. BitmapLoadTask runs that
 * decoding off the UI thread for loadInto and hands the result to a BitmapCallback on the UI
 * thread. The Context given to the constructor supplies the ContentResolver for both the query and
 * the decoding.
 */
package com.android.sys.component.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PhotoLoader {

    private Context context;

    public PhotoLoader(Context context) {
        this.context = context;
    }

    public ArrayList<String> queryImagePaths() {
        // The Intent only carries EXTERNAL_CONTENT_URI; getData returns that URI and the Intent is
        // never started.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri mImageUri = intent.getData();
        ArrayList<String> paths = new ArrayList<String>();

        String[] proj = { MediaStore.Images.Media.DATA };
        ContentResolver mContentResolver = context.getContentResolver();
        // Rows come back newest-modified first, and the returned list keeps that order.
        Cursor mCursor = mContentResolver.query(mImageUri, proj, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        while (mCursor.moveToNext()) {
            // Column 0 is the DATA column, the only one in the projection.
            String path = mCursor.getString(0);
            File file = new File(path);
            paths.add(file.getAbsolutePath());
        }
        mCursor.close();
        return paths;
    }

    /**
     * Builds one FileTraversal per distinct folder name: folderName gets the name and filePaths gets every path in
     * that folder. The TreeSet drops repeated names and orders the groups alphabetically. Only the
     * last directory name counts, so /x/Camera and /y/Camera form one group.
     */
    public List<FileTraversal> groupByFolder(){
        List<FileTraversal> FileList = new ArrayList<FileTraversal>();
        List<String> paths = queryImagePaths();
        List<String> pathFolderName = new ArrayList<String>();
        if (paths != null) {
            // 利用Set的特征去掉相同的，再将Set转成一个String数组。
            Set<String> set = new TreeSet<String>();
            // 文件夹名全部放进去，过滤掉重复的。
            for (int i = 0; i < paths.size(); i++) {
                String pathFolder = getFolderName(paths.get(i));
                pathFolderName.add(pathFolder);
            }
            for (int i = 0; i < pathFolderName.size(); i++) {
                set.add(pathFolderName.get(i));
            }
            // 利用Set特征之后再次利用数组进行存储。
            String[] folderNames = set.toArray(new String[] {});
            // new 一个对象 就放进去一个实体类 然后设置属性。
            for (int i = 0; i < folderNames.length; i++) {
                String name = folderNames[i];
                FileTraversal folder = new FileTraversal();
                folder.folderName = name;
                FileList.add(folder);
            }
            // Each folder rescans every path and recomputes its folder name, so the cost grows
            // with folders times paths; paths keep their query order within a group.
            for (int i = 0; i < FileList.size(); i++) {
                        for (int j = 0; j < paths.size(); j++) {
                            String GetFolderName = getFolderName(paths.get(j));
                            if ((FileList.get(i).folderName.equals(GetFolderName))) {
                                FileList.get(i).filePaths.add(paths.get(j));
                            }
                        }
            }
        }
        return FileList;
    }

    /**
     * Concatenates the filePaths of all folders and sorts them newest first by File.lastModified,
     * which reads the file system rather than the MediaStore date.
     */
    public List<String> sortByModified(List<FileTraversal>folders){
        List<String> files = new ArrayList<String>();
        for(int i=0;i<folders.size();i++){
            files.addAll(folders.get(i).filePaths);
        }
        Collections.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String file1 = (String)o1;
                String file2 = (String)o2;
                return compareFiles(file1,file2);
            }

            // Returns 1 when file2 is newer, which puts the newer file first: times 100 and 200
            // give 1, so file2 sorts ahead. A missing file reads as time 0 and sorts last.
            public int compareFiles(String file1,String file2){
                long time1 = new File(file1).lastModified();
                long time2 = new File(file2).lastModified();
                if (time2 == time1){
                    return 0;
                }else if(time2 > time1){
                    return 1;
                }else{
                    return -1;
                }
            }
        });
        return files;
    }

    /**
     * Every image path of the given folders, newest file first.
     */
    public List<String> listImagePaths(List<FileTraversal> folders) {
        return sortByModified(folders);
    }

    /**
     * Decodes in two passes: the first only fills outWidth and outHeight, and the second decodes
     * pixels with a sample size so the bitmap roughly fits w by h.
     */
    public Bitmap decodeSampled(Uri uri, int w, int h) throws FileNotFoundException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, opt);
        } finally {
            closeQuietly(in);
        }
        // For a 1000x800 image and a 200x200 target, scaleW is 5 and scaleH is 4, so inSampleSize
        // becomes 5. If either ratio is 1 or less, as for 1000x150, no sampling is set and the
        // full image is decoded.
        int scaleW = (int) Math.ceil(opt.outWidth / (float) w);
        int scaleH = (int) Math.ceil(opt.outHeight / (float) h);
        if (scaleW > 1 && scaleH > 1)
            opt.inSampleSize = scaleW > scaleH ? scaleW : scaleH;
        opt.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opt);
        } finally {
            closeQuietly(in);
        }

    }

    /**
     * Null streams are ignored and close failures are only printed, so cleanup never throws out of
     * the finally blocks.
     */
    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the second-to-last segment: "/sdcard/DCIM/Camera/a.jpg" gives "Camera". The path
     * needs at least one '/'; otherwise the index is -1 and ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public String getFolderName(String path){
        String[] name = path.split("/");
        if(name!=null){
            return name[name.length-2];
        }else{
            return null;
        }
    }

    public void loadInto(ImageView imageView,
                         BitmapCallback callback, String... paths) {
        // A new task is created per call because an AsyncTask can execute only once.
        new BitmapLoadTask(imageView, callback).execute(paths);
    }

    /**
     * 异步加载图片。
     * */
    public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        BitmapCallback callback;
        ImageView imageView;

        BitmapLoadTask(ImageView imageView, BitmapCallback callback) {
            this.imageView = imageView;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(String... arg) {
            return decodeImages(arg);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        /**
         * Each path is turned into a file Uri and decoded to about 200x200, and the bitmap of the
         * last path is returned. A FileNotFoundException ends the loop and returns the last bitmap
         * decoded before it, or null.
         */
        protected Bitmap decodeImages(String... arg) {
            Bitmap bitmap = null;
            if (arg != null) {
                try {
                    for (int i = 0; i < arg.length; i++) {
                        Uri uri = Uri.fromFile(new File(arg[i]));
                        bitmap = decodeSampled(uri, 200, 200);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread through onPostExecute; a null bitmap skips the callback, so a
         * failed load sends no notification.
         */
        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                callback.onBitmapLoaded(imageView, bitmap);
            }
        }

    }

}
