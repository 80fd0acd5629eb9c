/*
 * Subclass that passes the horizontalDivider color resource and the given orientation to
 * DividerItemDecoration, leaving all drawing to that class.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.syslib.R;

/**
 * RecyclerView 行间 1px 分割线（颜色 horizontalDivider），orientation 为 LinearLayoutManager 的方向。
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context, int orientation) {
        super(context, orientation, ContextCompat.getColor(context, R.color.horizontalDivider));
    }
}
