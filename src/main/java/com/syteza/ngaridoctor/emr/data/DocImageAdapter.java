/*
 * Gives a Gallery one image view per DocTransferBean. Each picture is loaded with xUtils
 * BitmapUtils, from the bean's local path when it has one, or else from the API base URL joined
 * with the other-document content. The list is kept as passed in and read on each call. The
 * full-screen flag, set through setFullScreen, decides the height of every view bound after it
 * changes.
 */
package com.syteza.ngaridoctor.emr.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.ArrayList;

public class DocImageAdapter extends BaseAdapter {
    private ArrayList<DocTransferBean> docs;
    private boolean fullScreen;
    /**
     * Read once in the constructor and reused for every view; in windowed mode the height is
     * reduced by the top bar height.
     */
    private int screenWidth;
    private int screenHeight;

    public DocImageAdapter(ArrayList<DocTransferBean> docs) {
        this.docs = docs;
        screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();
    }

    @Override
    public int getCount() {
        // A null list gives zero items, so the Gallery shows nothing instead of failing.
        return (docs != null) ? docs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return docs != null ? docs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        ImageHolder holder;
        // The size is set on every call, so a recycled view follows the current mode.
        if (convertView == null) {
            // The holder has no fields; it is stored as the tag and read back when a view is
            // recycled.
            holder = new ImageHolder();
            imageView = new ImageView(parent.getContext());

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            convertView = imageView;
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        if (fullScreen) {
            convertView.setLayoutParams(new Gallery.LayoutParams(screenWidth, screenHeight));
        } else {
            // Example: a 1080x1920 screen with a 144 px top bar gives a 1080x1776 view.
            convertView.setLayoutParams(new Gallery.LayoutParams(screenWidth, screenHeight - parent.getResources().getDimensionPixelOffset(R.dimen.top_bar_height)));
        }
        DocTransferBean bean = (DocTransferBean) getItem(position);
        String picPath = bean.picPath;
        String path = picPath;
        // A non-empty local path wins; otherwise the remote document is used, which needs
        // bean.otherDoc to be set.
        if (StringUtils.isEmpty(picPath)) {
            path = Config.apiUrl + bean.otherDoc.getDocContent();
        }
        // A BitmapUtils is built on each bind. It gets the loading and failure drawables,
        // auto-rotation and a maximum size of the full screen (scale factor 1) before display
        // starts loading into convertView.
        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.loading_pic);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_pic_fail);
        bitmapUtils.configDefaultAutoRotation(true);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(AppBootstrap.getInstance().getContext()).scaleDown(1));
        bitmapUtils.display(convertView, path);
        return convertView;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Notifying makes the Gallery bind its views again, so getView applies the new height.
        notifyDataSetChanged();
    }

    class ImageHolder {


    }
}
