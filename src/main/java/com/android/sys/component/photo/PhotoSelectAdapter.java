/*
 * Backs a grid of square thumbnails, one per image path, each with a checkbox whose state lives in
 * a checked array indexed by position. selectPaths rebuilds that array from a list of paths, and a
 * checkbox click writes the new state into it before calling the OnCheckChangeListener. Tapping a
 * cell opens PhotoGalleryPreviewActivity with the full path list, the one-based position, the
 * selection held by the hosting ImgMultiSelectActivity and maxCount, so the Context must be that
 * activity.
 */
package com.android.sys.component.photo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.android.syslib.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示图片的标准Adapter
 */
public class PhotoSelectAdapter extends BaseAdapter{

    private List<String> paths;
    private PhotoLoader loader;
    private LayoutInflater inflater;
    private boolean[] checked;
    private Context context;
    private OnCheckChangeListener listener;
    private int imageSize;
    private int maxCount;
    private Bitmap[] bitmaps;

    public PhotoSelectAdapter(Context context, List<String> paths, OnCheckChangeListener listener,int maxCount){
        this.context = context;
        this.paths = paths;
        this.listener = listener;
        // checked and bitmaps are sized once from the initial list, so paths must not change
        // length while this adapter is in use.
        this.checked = new boolean[paths.size()];
        this.bitmaps = new Bitmap[paths.size()];
        this.loader = new PhotoLoader(context);
        this.inflater = LayoutInflater.from(context);
        // Four thumbnails span the screen width: a 1080 px screen gives 270 px cells.
        this.imageSize = DisplayUtils.getScreenWidth() / 4;
        this.maxCount = maxCount;
    }

    public int getCount() {
        return paths.size();
    }

    public Object getItem(int position) {
        return paths.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears all marks, then checks each given path found in paths. Unknown paths are skipped, and
     * a path that appears twice marks only its first index. The visible checkboxes change only
     * when getView runs again.
     */
    public void selectPaths(ArrayList<String> selectedPaths){
        clearSelection();
        int size = selectedPaths.size();
        for (int i = 0; i < size; i ++){
            String path = selectedPaths.get(i);
            int index = paths.indexOf(path);
            if (index != -1){
                checked[index] = true;
            }
        }
    }

    public void clearSelection(){
        for (int i = 0, length = checked.length; i < length; i ++){
            checked[i] = false;
        }
    }

    public View getView(final int position, View contentView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (contentView == null){
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.view_photo_image_item,null);
            holder.thumbnail = (ImageView)contentView.findViewById(R.id.imageView1);
            holder.checkBox = (CheckBox)contentView.findViewById(R.id.checkBox1);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder)contentView.getTag();
        }

        ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
        holder.thumbnail.setLayoutParams(params);
        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.ic_empty);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_error);
        bitmapUtils.configDefaultLoadingImage(R.drawable.loading_01);
        bitmapUtils.display(holder.thumbnail,"file://" + paths.get(position));
        holder.checkBox.setChecked(checked[position]);
        // Listeners are rebuilt on every bind because a recycled view may now show a different
        // position.
        holder.checkBox.setOnClickListener(new CheckBoxListener(position, holder.checkBox));
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PhotoGalleryPreviewActivity.class);
                intent.putExtra("pathList", (Serializable) paths);
                // The preview activity receives a one-based position.
                intent.putExtra("position", position + 1);
                // Unless the adapter was created with an ImgMultiSelectActivity context, this cast
                // throws ClassCastException on click.
                intent.putExtra("selected", ((ImgMultiSelectActivity)context).selectedPaths);
                intent.putExtra("maxCount", maxCount);
                context.startActivity(intent);
            }
        });
        return contentView;
    }

    private class ViewHolder{
        ImageView thumbnail;
        CheckBox checkBox;
    }

    class CheckBoxListener implements View.OnClickListener {
        public CheckBoxListener(int p, CheckBox c) {
            position = p;
            checkBox = c;
        }

        int position;
        CheckBox checkBox;
        /**
         * Reads the checkbox after the click has toggled it; with no listener, the checked array
         * is left unchanged.
         */
        public void onClick(View v) {
            if (null != paths && null != listener) {
                checked[position] = checkBox.isChecked();
                listener.onCheckChanged(v, position, checkBox);
            }
        }
    }

    public interface OnCheckChangeListener{
        public abstract void onCheckChanged(View view,int position,CheckBox checkBox);
    }
}
