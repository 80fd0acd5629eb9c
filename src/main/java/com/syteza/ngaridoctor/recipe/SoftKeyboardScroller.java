/*
 * Scrolls an activity's main scroll view down while the soft keyboard is open and back to the top
 * when it closes. attach hooks a global-layout listener onto the activity's content view. On each
 * layout, adjustScroll compares the window's visible height with the last one and, when it has
 * changed, decides whether the keyboard is showing. The singleton keeps the activity's views and
 * listener until detach removes them.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.view.FlowLayout;

public class SoftKeyboardScroller {
    private static SoftKeyboardScroller instance;

    public static SoftKeyboardScroller getInstance() {
        if (null == instance) {
            synchronized (SoftKeyboardScroller.class) {
                if (instance == null) {
                    instance = new SoftKeyboardScroller();
                }
            }
        }
        return instance;
    }

    private View contentView;
    /**
     * Holds the visible height from the previous layout; it starts at 0, so the first layout
     * always counts as a change.
     */
    private int lastVisibleHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public void attach(final Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);

        // The first child of android.R.id.content is the activity's own root layout.
        contentView = content.getChildAt(0);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustScroll(activity);
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void adjustScroll(final Activity activity) {
        int visibleHeight = visibleHeight();

        if (visibleHeight != lastVisibleHeight) {
            // Example: a root of 1920 pixels with 1100 visible leaves 820 hidden, which is above
            // the 480 quarter threshold, so the keyboard counts as open.
            final int heightLeft = contentView.getRootView().getHeight() - visibleHeight;

            // The attached activity must contain scroll_main, flowlayout and textview_tip; they
            // are looked up again on every height change.
            final ScrollView scrollView = (ScrollView) activity.findViewById(R.id.scroll_main);
            final FlowLayout flFollow = (FlowLayout) activity.findViewById(R.id.flowlayout);
            final TextView tvTip = (TextView) activity.findViewById(R.id.textview_tip);
            // A large hidden part of the window means the soft keyboard is showing
            if (heightLeft > contentView.getRootView().getHeight() / 4) {
                // Posting runs the scroll after this layout pass. The distance is the full height
                // of the flow layout plus the tip text, paddings included.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollBy(0, flFollow.getMeasuredHeight() + flFollow.getPaddingBottom() + flFollow.getPaddingTop() + tvTip.getPaddingBottom() + tvTip.getPaddingTop() + tvTip.getMeasuredHeight());
                    }
                });
            } else {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }

            lastVisibleHeight = visibleHeight;
        }
    }

    private int visibleHeight() {
        Rect rect = new Rect();

        contentView.getWindowVisibleDisplayFrame(rect);

        return rect.bottom - rect.top;
    }

    /**
     * Returns at once when nothing is attached, and removes only the listener stored by the latest
     * attach.
     */
    public void detach() {
        if (contentView == null) {
            return;
        }
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        contentView = null;
        layoutListener = null;
    }
}
