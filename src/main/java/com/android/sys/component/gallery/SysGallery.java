/*
 * Gallery that replaces fling momentum with a single step, so each fling turns into one left or
 * right key press.
 */
package com.android.sys.component.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 大图预览用的 Gallery：一次滑动只翻一页。
 */
@SuppressWarnings("deprecation")
public class SysGallery extends Gallery {

    public SysGallery(Context context) {
        super(context);
    }

    public SysGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SysGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // one page per fling, in the direction of the swipe
        int keyCode = e1 != null && e2 != null && e2.getX() > e1.getX()
                ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        // A swipe to the right moves to the previous item through DPAD_LEFT. Any other fling,
        // including one with a missing event, moves to the next. Returning true marks the fling as
        // handled.
        onKeyDown(keyCode, null);
        return true;
    }
}
