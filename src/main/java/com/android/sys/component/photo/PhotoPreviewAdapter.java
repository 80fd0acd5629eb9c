/*
 * Supplies one full-width ImageView per image path to a Gallery. Each view is sized to the screen
 * minus the top bar height and is filled asynchronously by xUtils BitmapUtils, with loading and
 * failure placeholders.
 */
package com.android.sys.component.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.android.syslib.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class PhotoPreviewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> paths;
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private int selectedPosition;

    public PhotoPreviewAdapter(Context context,ArrayList<String> paths, int position) {
        this.paths = paths;
        this.inflater = LayoutInflater.from(context);
        this.selectedPosition = position;
        this.screenWidth = DisplayUtils.getScreenWidth();
        this.screenHeight = DisplayUtils.getScreenHeight();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null path list counts as empty instead of throwing.
        return paths != null ? paths.size() : 0;

    }

    @Override
    public Object getItem(int position) {
        return paths != null ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreviewHolder holder = null;
        if (convertView == null) {
            holder = new PreviewHolder();
            convertView = new ImageView(context);
            ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_CENTER);
            convertView.setTag(holder);
            // The height leaves room for the top bar: a 1920 px screen with a 144 px
            // top_bar_height gives 1776 px. The size is set only when the view is first created,
            // so recycled views keep it.
            convertView.setLayoutParams(new Gallery.LayoutParams(screenWidth,
                    screenHeight - context.getResources().getDimensionPixelOffset(R.dimen.top_bar_height)));
        } else {
            holder = (PreviewHolder) convertView.getTag();
        }

        String path = (String) getItem(position);
        // A BitmapUtils is created on every bind from the application context and configured
        // before display starts loading the path into the reused view.
        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(context.getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.loading_pic);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_pic_fail);
        bitmapUtils.display(((ImageView)convertView), path);
        return convertView;
    }

    class PreviewHolder {
    }
}
