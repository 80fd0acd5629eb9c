/*
 * GridView for use inside a scrolling parent. It measures to the full height of its content so it
 * never scrolls itself, and after the children are drawn it paints thin dividers over each cell.
 */
package com.android.sys.component.gridview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 放在滚动视图里的 GridView：高度按全部格子测量（自身不滚动），可在格子之间画 1px 分割线。
 */
public class SysGridView extends GridView {

    private boolean dividerEnabled = true;
    private final Paint dividerPaint = new Paint();

    public SysGridView(Context context) {
        super(context);
        init();
    }

    public SysGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SysGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        dividerPaint.setColor(0xFFE0E0E0);
        setWillNotDraw(false);
    }

    public void setDividerEnabled(boolean enabled) {
        this.dividerEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a huge size lets the grid measure every row instead of stopping at
        // the parent's height. The shift by 2 keeps the value inside the size bits, because a
        // MeasureSpec keeps its mode in the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!dividerEnabled) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            // Each cell gets a 1px strip along its right and bottom edges, drawn over the
            // children. For example, a cell spanning x 0 to 100 gets a strip at x 99 to 100.
            canvas.drawRect(cell.getRight() - 1, cell.getTop(), cell.getRight(), cell.getBottom(), dividerPaint);
            canvas.drawRect(cell.getLeft(), cell.getBottom() - 1, cell.getRight(), cell.getBottom(), dividerPaint);
        }
    }
}
