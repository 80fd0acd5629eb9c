/*
 * Stands in for xUtils 2's com.lidroid.xutils.bitmap.BitmapDisplayConfig: how one image is
 * decoded and shown (largest size, placeholders while loading and on failure, rotation by EXIF).
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * Unlike xUtils 2's BitmapDisplayConfig, this stub has no load animation or bitmap factory, so
 * those cannot be set and cloneNew copies only the six fields kept here.
 */
public class BitmapDisplayConfig {

    private BitmapSize bitmapMaxSize;
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private boolean autoRotation = false;
    private boolean showOriginal = false;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize == null ? BitmapSize.ZERO : bitmapMaxSize;
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public boolean isAutoRotation() {
        return autoRotation;
    }

    public void setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
    }

    /** When true the image is decoded at its own size, without the largest-size limit. */
    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public BitmapDisplayConfig cloneNew() {
        BitmapDisplayConfig c = new BitmapDisplayConfig();
        c.bitmapMaxSize = bitmapMaxSize;
        c.loadingDrawable = loadingDrawable;
        c.loadFailedDrawable = loadFailedDrawable;
        c.autoRotation = autoRotation;
        c.showOriginal = showOriginal;
        c.bitmapConfig = bitmapConfig;
        return c;
    }
}
