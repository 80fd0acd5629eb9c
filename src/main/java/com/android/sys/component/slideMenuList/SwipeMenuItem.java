/*
 * Plain holder for one menu button's look, read by SwipeMenuListView when it builds that button's
 * TextView.
 */
package com.android.sys.component.slideMenuList;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单里的一个按钮：背景、宽度、文字及其字号和颜色。
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    /**
     * Width in pixels, used as the button's layout width and summed into the menu width that
     * limits the swipe. A width of 0 gives a button with no width.
     */
    private int width;
    private String title;
    private int titleSize = 14;
    /**
     * Defaults to 0, which as an ARGB color is fully transparent, so titles stay invisible until a
     * color is set.
     */
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle(int resId) {
        // Resolves the string at once through the stored context.
        this.title = context.getString(resId);
    }

    /** 文字大小（sp）。 */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
