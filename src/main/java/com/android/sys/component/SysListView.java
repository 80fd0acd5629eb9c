/*
 * ListView that measures with a very large AT_MOST height, so every row is laid out rather than
 * scrolled, and that consumes move events, so dragging never scrolls it.
 */
package com.android.sys.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView measured to its full content height that ignores move events.
 */
public class SysListView extends ListView{
    public SysListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SysListView(Context context) {
        super(context);
    }

    public SysListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits; with
        // AT_MOST, ListView's measuring adds item heights up to that limit.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
        View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves count as handled without reaching the list or its children; down and up events
            // still dispatch, so taps and clicks work.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
