/*
 * Stacks three child views for a vertical pull: the last child is the content, the one before it
 * the header, and the one before that the footer. Measuring gives each child the padded size,
 * except the footer, which gets 23% of the height spec. For TOP or BOTTOM edges, layout fills the
 * padded area with the content and parks the header and footer above it, out of view. For LEFT or
 * RIGHT edges nothing is laid out. Touch events pass through a ViewDragHelper whose callback
 * captures no child, and computeScroll keeps any settling the helper reports running.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class PulltoSwitchLayout extends ViewGroup {

    /**
     * width is the view width; after a size change, height holds 1.23 times the view height, and
     * getDragRange returns it for vertical edges.
     */
    private int height = 0, width = 0;

    private View contentView;
    private View footerView;
    private View headerView;
    private View scrollTarget;

    private boolean enablePullToBack;

    private float finishAnchor;

    private int state;
    /**
     * Extra downward shift added to the content's top during layout.
     */
    private int topOffset;
    private DragEdge dragEdge;
    private boolean enableFlingBack;

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    protected PulltoSwitchLayout() {
        super(null);
    }

    public PulltoSwitchLayout(Context context) {
        super(context);
    }

    public PulltoSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before the view is sized or laid out, since onSizeChanged, onLayout and
     * getDragRange all switch on it.
     */
    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setFinishAnchor(float finishAnchor) {
        this.finishAnchor = finishAnchor;
    }

    public void setEnableFlingBack(boolean enableFlingBack) {
        this.enableFlingBack = enableFlingBack;
    }

    public void setEnablePullToBack(boolean enablePullToBack) {
        this.enablePullToBack = enablePullToBack;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        findViews();
        if (contentView == null || headerView == null)
            return;
        // While state is non-zero, layout is skipped and the children keep their current
        // positions.
        if (state != 0)
            return;

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        int one = width - this.getPaddingLeft() - this.getPaddingRight();
        int two = height - this.getPaddingTop() - this.getPaddingBottom();
        int left = this.getPaddingLeft();
        int top = this.getPaddingTop() + topOffset;
        int centerH = one + left;
        int centerV = two + top;
        switch (dragEdge) {
            case TOP:
            case BOTTOM:
                contentView.layout(left, top, centerH, centerV);

                // Example with a 1000 pixel height, no padding and no offset: the content spans 0
                // to 1000 and outTop is -1230. The header then spans -1230 to -230 and the 230
                // pixel footer spans -230 to 0, directly above the content.
                int outTop=(int) (top-getHeight()*1.23f);
                headerView.layout(left, outTop, centerH, outTop+two);

                footerView.layout(left, outTop+two, centerH, outTop+two + footerView.getMeasuredHeight());
                break;
            case LEFT:
            case RIGHT:
                break;
        }
        // When padding or topOffset leaves the content below the top, all three children move up
        // by the drag range, for example 1230 pixels in a 1000 pixel tall view.
        if(contentView.getTop()>0){
        	footerView.offsetTopAndBottom(-getDragRange());
        	contentView.offsetTopAndBottom(-getDragRange());
        	headerView.offsetTopAndBottom(-getDragRange());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // View.onMeasure sets this view's own size first, so the measured width and height read
        // below are current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findViews();
        final int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                        MeasureSpec.EXACTLY);
                // With fewer than three children footerView stays null, and every child gets the
                // full padded size.
                if (childView != footerView)
                    childView.measure(childWidthSpec, childHeightSpec);
                else {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                            MeasureSpec.EXACTLY);
                    // The footer's height is 23% of the spec size with no padding taken off, so a
                    // 1000 pixel spec gives 230.
                    childHeightSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(heightMeasureSpec)* 0.23f),
                            MeasureSpec.EXACTLY);
                    childView.measure(childWidthSpec, childHeightSpec);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        switch (dragEdge) {
            case TOP:
            case BOTTOM:
                // finishAnchor keeps a positive value already set; otherwise it defaults to 23% of
                // the height, taken before height is scaled. For example, h = 1000 gives an anchor
                // of 230 and a stored height of 1230.
                finishAnchor = finishAnchor > 0 ? finishAnchor : height * 0.23f;
                this.height=(int)(h*1.23f);
                break;
            case LEFT:
            case RIGHT:
                finishAnchor = finishAnchor > 0 ? finishAnchor : width * 0.23f;
                break;
        }

    }

    /**
     * Depth-first search for a scrollable view. It checks the group itself first, then each child,
     * descending into child groups.
     */
    private void searchScrollTarget(ViewGroup view) {
        if (checkScrollable(view))
            return;
        if (view.getChildCount() > 0) {
            int childCount = view.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View screenView = view.getChildAt(i);
                if (checkScrollable(screenView)) return;
                if ((screenView instanceof ViewGroup))
                    searchScrollTarget((ViewGroup) screenView);
            }
        }
    }

    /**
     * As a side effect, a list, scroll, pager, web or recycler view is recorded as scrollTarget.
     */
    private boolean checkScrollable(View screenView) {
        if (screenView instanceof AbsListView ||
                screenView instanceof ScrollView ||
                screenView instanceof ViewPager ||
                screenView instanceof WebView || screenView instanceof RecyclerView) {
            scrollTarget = screenView;
            return true;
        }
        return false;
    }

    /**
     * Children are resolved only while content or header is null, and only when there are at least
     * three of them. scrollTarget is reset to the content each time and then narrowed to a
     * scrollable found inside it.
     */
    private void findViews() {
        if (contentView == null || headerView == null) {
            int childCount = this.getChildCount();
            if (childCount >= 3) {
                this.contentView = this.getChildAt(childCount - 1);
                this.headerView = this.getChildAt(childCount - 2);
                this.footerView = this.getChildAt(childCount - 3);
            }
        }
        this.scrollTarget = contentView;
        if (contentView instanceof ViewGroup)
            searchScrollTarget((ViewGroup) contentView);
    }

    private ViewDragHelper dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // No child is captured, so touches reach the children and nothing is dragged.
            return false;
        }
    });

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        findViews();
        boolean intercepted = false;
        if (isEnabled()) {
            intercepted = dragHelper.shouldInterceptTouchEvent(ev);
        } else {
            // When the layout is disabled, any drag in progress is cancelled and interception is
            // left to ViewGroup.
            dragHelper.abort();
        }
        if (!intercepted)
            return super.onInterceptTouchEvent(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);

        // Claims every event that reaches it, so the rest of that gesture is delivered here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Keeps requesting frames while the drag helper reports it is still settling a view.
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }


    /**
     * Returns the stored height for vertical edges and the width for horizontal ones; the trailing
     * return is there because Java needs one after a switch on an enum with no default.
     */
    private int getDragRange() {
        switch (dragEdge) {
            case TOP:
            case BOTTOM:
                return height;
            case LEFT:
            case RIGHT:
                return width;
        }
        return height;
    }
}
