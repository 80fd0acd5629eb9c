/*
 * onBitmapLoaded passes the image view and bitmap unchanged to the abstract onLoaded, so
 * subclasses implement onLoaded and callers invoke onBitmapLoaded.
 */
package com.android.sys.component.photo;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * PhotoLoader.loadInto 解码完成后在主线程回调，子类在 onLoaded 里显示图片。
 */
public abstract class BitmapCallback {

    public void onBitmapLoaded(ImageView imageView, Bitmap bitmap) {
        onLoaded(imageView, bitmap);
    }

    public abstract void onLoaded(ImageView imageView, Bitmap bitmap);
}
