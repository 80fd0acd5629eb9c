/*
 * Backs a list of image folders in which each row shows a folder's name, its file count and a
 * cover image loaded from the folder's path. Rows come from a list of string maps keyed
 * "folder_name", "folder_file_count" and "folder_path". Views are recycled through a holder stored
 * as the row's tag, and one PhotoLoader, created from the activity's context, fills every cover.
 */
package com.android.sys.component.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syslib.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 图片文件夹选择Adapter
 *
 */

public class PhotoFolderAdapter extends BaseAdapter {

    /**
     * Built once in the constructor and shared by all rows.
     */
    private PhotoLoader imageLoader;

    private LayoutInflater inflater;
    /**
     * Kept by reference, so getCount, getItem and getView read whatever the list holds at call
     * time.
     */
    private List<HashMap<String, String>> folders;

    public PhotoFolderAdapter(Activity activity,
                              List<HashMap<String, String>> folders) {
        WeakReference<Activity> albumActivityRef = new WeakReference<Activity>(
                activity);
        this.folders = folders;
        imageLoader = new PhotoLoader((Context) albumActivityRef.get());
        inflater = LayoutInflater.from((Context) albumActivityRef.get());
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FolderViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its three
        // views are cached in a holder; otherwise the cached holder is reused and findViewById is
        // skipped.
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.view_img_folder_item, null);
            holder.cover = (ImageView) convertView
                    .findViewById(R.id.filephoto_imgview);
            holder.count = (TextView) convertView
                    .findViewById(R.id.filecount_textview);
            holder.name = (TextView) convertView
                    .findViewById(R.id.filename_textview);

            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        holder.name.setText(folders.get(position).get("folder_name"));

        holder.count.setText(folders.get(position).get("folder_file_count"));
        // The callback is handed the ImageView to fill and sets the bitmap on that view rather
        // than on a captured holder field.
        imageLoader.loadInto(holder.cover, new BitmapCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap result) {
                imageView.setImageBitmap(result);
            }
        }, folders.get(position).get("folder_path"));
        return convertView;
    }

    /**
     * Caches a row's cover, count and name views and is stored as the row view's tag.
     */
    class FolderViewHolder {
        public ImageView cover;
        public TextView count;
        public TextView name;
    }

}
