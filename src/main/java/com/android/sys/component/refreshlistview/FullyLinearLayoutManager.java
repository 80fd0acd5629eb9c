/*
 * A LinearLayoutManager with auto-measure turned on, so the RecyclerView can take the height its
 * rows need. Vertical scrolling is turned off, leaving vertical drags to an enclosing scroll
 * container.
 */
package com.android.sys.component.refreshlistview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在 ScrollView 里的 RecyclerView 用：高度按全部行测量，列表自身不滚动。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
