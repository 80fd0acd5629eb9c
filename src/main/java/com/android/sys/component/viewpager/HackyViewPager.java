/*
 * A ViewPager that can turn off swipe paging and that catches the IllegalArgumentException its
 * touch handling may throw, dropping that event instead of crashing. Both touch handlers apply the
 * same two rules.
 */
package com.android.sys.component.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩放图片（PhotoView）的 ViewPager：多指缩放时 ViewPager 会抛出 IllegalArgumentException，
 * 这里吞掉；setScrollhintEnable(false) 可关掉手势翻页。
 */
public class HackyViewPager extends ViewPager {

    /**
     * Set by setScrollhintEnable; when false, both touch handlers return false at once.
     */
    private boolean scrollEnabled = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollhintEnable(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
