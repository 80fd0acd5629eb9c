/*
 * Extends the X5 WebView so that scroll position changes reach a single replaceable
 * OnScrollChangedListener. Every constructor calls init, which attaches a
 * View.OnScrollChangeListener to the view returned by getView(). That hook reads the field on each
 * event, so the listener can be set, replaced or cleared with null at any time, and events that
 * arrive with no listener set are dropped.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 网页视图，滚动时通知 OnScrollChangedListener（onScrollChanged）。
 */
public class X5WebView extends WebView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (onScrollChangedListener != null) {
                    onScrollChangedListener.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
                }
            }
        });
    }

    /**
     * Holds one listener only; each call replaces the previous one.
     */
    public void setOnScrollchangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }
}
