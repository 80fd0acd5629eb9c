/*
 * Thin wrappers over Android view calls: drawables are loaded through the bootstrap application
 * context, while setBackground and removeOnGlobalLayoutListener both need API 16.
 */
package com.android.sys.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import com.syteza.ngaridoctor.AppBootstrap;

/**
 * 取图、设背景、移除布局监听。
 */
public class ViewUtils2 {

    private ViewUtils2() {
    }

    /** 应用资源里的图片。 */
    public static Drawable getDrawableCompat(int drawableRes) {
        return ContextCompat.getDrawable(AppBootstrap.getInstance().getContext(), drawableRes);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void removeLayoutListener(ViewTreeObserver observer,
                                            ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The observer must still be alive (isAlive), or the call throws IllegalStateException;
        // fetching view.getViewTreeObserver() just before the call gives a live one.
        observer.removeOnGlobalLayoutListener(listener);
    }
}
