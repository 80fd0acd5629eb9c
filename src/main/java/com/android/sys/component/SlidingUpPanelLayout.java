/*
 * Lays out two children itself. The first gets the height above a strip of panelHeight pixels
 * (68dp by default). The second is measured at full height and placed with its top chosen by
 * panelState. Setters store a value and call requestLayout, so a change appears on the next layout
 * pass.
 */
package com.android.sys.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 底部可上拉的面板：第一个子控件是主内容，第二个是面板。面板收起时只露出 panelHeight 高度，
 * 展开时盖满整个布局，停在中间（ANCHORED）时露出一半。状态由 setPanelState 切换。
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    private PanelState panelState = PanelState.COLLAPSED;
    private int panelHeight;
    private float anchorPoint = 0.5f;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68,
                context.getResources().getDisplayMetrics());
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // Null, DRAGGING and any call while the view is disabled are ignored, so this method never
        // sets DRAGGING.
        if (state == null || state == PanelState.DRAGGING || !isEnabled()) {
            return;
        }
        panelState = state;
        requestLayout();
    }

    public void setPanelHeight(int px) {
        panelHeight = px;
        requestLayout();
    }

    public void setAnchorPoint(float anchorPoint) {
        // Clamped to 0..1; for example, 1.5 becomes 1.
        this.anchorPoint = Math.max(0f, Math.min(1f, anchorPoint));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Math.max below keeps the first child's height at 0 when panelHeight exceeds the
            // layout height.
            int h = i == 0 ? height - panelHeight : height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int width = r - l;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, getChildAt(0).getMeasuredHeight());
        }
        if (getChildCount() > 1) {
            int top;
            switch (panelState) {
                case EXPANDED:
                    top = 0;
                    break;
                case ANCHORED:
                    // Example: height 1000, panelHeight 100 and anchorPoint 0.5 give 1000 - 450 -
                    // 100 = 450. With anchorPoint 0 the top matches COLLAPSED, and with 1 it is 0.
                    top = (int) (height - (height - panelHeight) * anchorPoint - panelHeight);
                    break;
                case HIDDEN:
                    // HIDDEN puts the panel's top at the bottom edge, outside the visible area.
                    top = height;
                    break;
                default:
                    // COLLAPSED and DRAGGING both leave panelHeight pixels showing.
                    top = height - panelHeight;
                    break;
            }
            View panel = getChildAt(1);
            panel.layout(0, top, width, top + panel.getMeasuredHeight());
        }
    }
}
