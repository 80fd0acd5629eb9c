/*
 * Flows children left to right in rows and wraps to a new row when the next child would pass the
 * right edge. onMeasure and onLayout walk the same visible children with the same wrap rule, so
 * the measured height matches the rows that are laid out. GONE children take no space. Both
 * spacings are in pixels, and changing either one requests a new layout.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签排布：子控件从左到右排，一行放不下换行；同一行相邻标签之间、行与行之间空出间距
 * （setMarginLeftDistance 设置横向间距，像素）。
 */
public class TagFlowLayout extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both spacings default to 8dp converted to pixels.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        horizontalSpacing = spacing;
        verticalSpacing = spacing;
    }

    /** 同一行相邻标签的间距（像素）。 */
    public void setMarginLeftDistance(int px) {
        this.horizontalSpacing = px;
        requestLayout();
    }

    public void setVerticalSpacing(int px) {
        this.verticalSpacing = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width nothing wraps, so all children measure on a single row.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children get wrap_content by default through generateDefaultLayoutParams.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // A child that is first on its row never wraps, even when it is wider than the
            // available space. Otherwise the row wraps when the child overflows: available 300, x
            // 250 and width 80 give 330 > 300, so a new row starts.
            if (x > 0 && x + cw > available) {
                height += lineHeight + verticalSpacing;
                x = 0;
                lineHeight = 0;
            }
            // x moves past a trailing spacing, and usedWidth subtracts it again so the widest row
            // is measured without it.
            x += cw + horizontalSpacing;
            usedWidth = Math.max(usedWidth, x - horizontalSpacing);
            lineHeight = Math.max(lineHeight, ch);
        }
        // The last row adds its height without any spacing after it.
        height += lineHeight;
        // An exact width is kept as given; otherwise the width is the widest row plus padding,
        // limited by the parent's spec.
        int w = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(w, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same rule as onMeasure, measured from the padding: a row wraps only if it already
            // holds a child and this child would cross the inner right edge.
            if (x > getPaddingLeft() && x + cw > right) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            // Children are top-aligned within their row, so a shorter tag beside a taller one is
            // not centered.
            child.layout(x, y, x + cw, y + ch);
            x += cw + horizontalSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
