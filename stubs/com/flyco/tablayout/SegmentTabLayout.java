// Stands in for FlycoTabLayout's SegmentTabLayout (com.flyco.tablayout, not served by a registry):
// a row of equal-width text segments, one selected at a time.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * A row of equal-width text segments. Colours here are fixed in code and XML attributes are
 * ignored, unlike the library, which takes colours and indicator from layout attributes. An empty
 * array leaves no tabs here, where the library throws.
 */
public class SegmentTabLayout extends LinearLayout {
    private static final int SELECTED_COLOR = Color.parseColor("#3A8FE5");
    private OnTabSelectListener listener;
    private int currentTab;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 12, 0, 12);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == currentTab) {
                        if (listener != null) listener.onTabReselect(position);
                        return;
                    }
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCurrentTab(Math.min(currentTab, Math.max(0, titles.length - 1)));
    }

    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setBackgroundColor(selected ? SELECTED_COLOR : Color.WHITE);
            tab.setTextColor(selected ? Color.WHITE : SELECTED_COLOR);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
