/*
 * Pages through a list of image paths using zoomable PhotoView pages. Each page is built on demand
 * in instantiateItem, which adds it to the pager container and returns the view itself as the page
 * key. destroyItem removes that same view, and isViewFromObject matches a view to its key by
 * identity. Each image loads from the API base URL plus its stored path, and a tap on the photo is
 * forwarded to an optional PhotoTapListener.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.settings.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class EMRViewBigPicAdapter extends PagerAdapter {

    /**
     * These are relative image paths; a null list gives a page count of zero.
     */
    private ArrayList<String> imageUrls;

    /**
     * The screen size in pixels is read once at construction and sizes every page.
     */
    private int screenWidth, screenHeight;
    private PhotoTapListener tapListener;
    /**
     * When true, a page takes the full screen height; otherwise the top bar height and a further
     * 160 dp are taken off.
     */
    private boolean fullWidth;

    public EMRViewBigPicAdapter(ArrayList<String> images) {
        imageUrls = images;
        this.screenWidth = DisplayUtils.getScreenWidth();
        screenHeight = DisplayUtils.getScreenHeight();
    }

    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    public View createPage(ViewGroup parent, int position) {
        Context context = parent.getContext();
        String url = imageUrls.get(position);
        PhotoView photoview = new PhotoView(context);

        photoview.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });
        photoview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Example of the reduced case: on a 1080x1920 screen with a 144 px top bar at density 3.0,
        // 160 dp is 480 px, so the page is 1080 by 1920 - 144 - 480 = 1296 px.
        if (fullWidth)
            photoview.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
        else {
            // leave room for the top bar (already in pixels) plus 160 dp
            int top = context.getResources().getDimensionPixelOffset(R.dimen.top_bar_height);
            photoview.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight - top - DisplayUtils.dpToPx(160)));
        }

        // A new BitmapUtils is set up for each page, with placeholder and failure drawables,
        // auto-rotation, and a maximum bitmap size equal to the screen size.
        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.loading_pic);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_pic_fail);
        bitmapUtils.configDefaultAutoRotation(true);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(AppBootstrap.getInstance().getContext()).scaleDown(1));
        // The path is appended to Config.apiUrl with no separator added, so stored paths must fit
        // that base as written.
        bitmapUtils.display(photoview, Config.apiUrl + url);
        // PagerAdapter requires instantiateItem to add the page to the container, and the same
        // view is returned as its key.
        parent.addView(photoview);

        return photoview;
    }

    /**
     * Gets taps on the photo itself; taps outside the photo do nothing.
     */
    public interface PhotoTapListener {
        void onTap();
    }
}
