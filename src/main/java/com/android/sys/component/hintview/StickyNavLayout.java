/*
 * Collapses the header by scrolling this layout itself: getScrollY is how far the header is pushed
 * up, and scrollTo clamps that value between 0 and getMaxScroll. onNestedPreScroll and
 * onNestedPreFling intercept nested scrolls from the content, moving the header before the list
 * scrolls. toggle and flings animate the same scroll value. Every change passes through
 * onScrollChanged, which reports progress and state to the listener. topView and contentView are
 * taken from the first two children after inflation.
 */
package com.android.sys.component.hintview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 上下两块的竖直布局：第一个子控件是可收起的头部，第二个是内容（列表）。列表向上滚时先把头部
 * 推上去（最多推到只留下 maxTopTranslationYRate 比例的高度），头部收起后列表才滚动；列表回到
 * 顶部再下拉时头部展开。滚动进度通过 ScrollListener 告知。
 */
public class StickyNavLayout extends LinearLayout {

    public static final int STATE_EXPANDED = 0;
    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_SCROLLING = 2;

    /** 头部滚动的回调。 */
    public interface ScrollListener {
        /**
         * @param fraction  头部已收起的比例，0 为完全展开，1 为收到最多
         * @param minTopY   头部最多可收起的距离（像素）
         * @param navScrollY 头部当前已收起的距离（像素）
         */
        void onScroll(float fraction, int minTopY, int navScrollY);

        void onStateChanged(int state);
    }

    /** 同 ScrollListener。 */
    public interface OnScrollListener extends ScrollListener {
    }

    private View topView;
    private View contentView;
    /**
     * The fraction of the header height that stays visible when fully collapsed; 0 lets the header
     * scroll away entirely.
     */
    private float maxTopTranslationYRate = 0f;
    private ScrollListener scrollListener;
    private int state = STATE_EXPANDED;
    private ValueAnimator animator;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnScollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /** 头部收到最多时仍露出的比例（0 到 1）。 */
    public void setMaxTopTranslationYRate(float rate) {
        // The rate is clamped to 0..1, then the current scroll is pulled back inside the new
        // maximum.
        this.maxTopTranslationYRate = Math.max(0f, Math.min(1f, rate));
        scrollTo(0, Math.min(getScrollY(), getMaxScroll()));
    }

    public void setMaxTopTranslationYRate(int rate) {
        // The int is clamped the same way as the float, so any value other than 0 or 1 ends up at
        // one of the bounds.
        setMaxTopTranslationYRate((float) rate);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are read only here, so a layout built without inflation keeps topView null,
        // and getMaxScroll then returns 0.
        if (getChildCount() > 0) {
            topView = getChildAt(0);
        }
        if (getChildCount() > 1) {
            contentView = getChildAt(1);
        }
    }

    /** 头部最多可收起的距离。 */
    public int getMaxScroll() {
        if (topView == null) {
            return 0;
        }
        // For example, a 400px header at rate 0.25 gives 300px of travel and leaves 100px visible.
        return (int) (topView.getMeasuredHeight() * (1f - maxTopTranslationYRate));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView != null && topView != null) {
            // the content fills the height left when the head is pushed up as far as it goes
            int contentHeight = getMeasuredHeight() - (topView.getMeasuredHeight() - getMaxScroll());
            // For example, a 1000px layout, a 400px header and a max scroll of 300 give the
            // content 1000 - (400 - 300) = 900px.
            contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, contentHeight), MeasureSpec.EXACTLY));
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /** 展开时收起，否则展开（带动画）。 */
    public void toggle() {
        // Any non-zero scroll counts as collapsed, so a partly collapsed header expands; only a
        // fully expanded header collapses.
        int target = getScrollY() > 0 ? 0 : getMaxScroll();
        animateTo(target);
    }

    private void animateTo(int target) {
        if (animator != null) {
            // The running animation is cancelled first so two animators never drive the scroll at
            // once.
            animator.cancel();
        }
        // Animates from the current scroll over 250ms. Each frame goes through scrollTo, so the
        // values are clamped and the listener is notified.
        animator = ValueAnimator.ofInt(getScrollY(), target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                scrollTo(0, (Integer) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = getMaxScroll();
        // Every scroll is clamped here to 0..max, including the animator's and the nested ones.
        int clamped = Math.max(0, Math.min(y, max));
        super.scrollTo(x, clamped);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int max = getMaxScroll();
        // The fraction is scroll over max: 150 of 300 gives 0.5. A max of 0 reports 0 instead of
        // dividing by zero.
        float fraction = max == 0 ? 0f : (float) t / max;
        if (scrollListener != null) {
            scrollListener.onScroll(fraction, max, t);
        }
        // At 0 the state is expanded, at max it is collapsed, and in between it is scrolling;
        // onStateChanged fires only when the state changes. With a max of 0 the scroll is always
        // 0, so the state reads as expanded.
        int newState = t <= 0 ? STATE_EXPANDED : (t >= max ? STATE_COLLAPSED : STATE_SCROLLING);
        if (newState != state) {
            state = newState;
            if (scrollListener != null) {
                scrollListener.onStateChanged(state);
            }
        }
    }

    public int getState() {
        return state;
    }

    // ------------------------------------------------------- nested scrolling

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts only vertical nested scrolls, and only while enabled.
        return isEnabled() && (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        if (animator != null) {
            // A new touch scroll stops any running animation so the finger takes over.
            animator.cancel();
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int scrollY = getScrollY();
        // Scrolling up (dy > 0) collapses the header first. Scrolling down expands it only once
        // the target cannot scroll further up, so the list returns to its top before the header
        // reappears.
        boolean hideTop = dy > 0 && scrollY < getMaxScroll();
        boolean showTop = dy < 0 && scrollY > 0 && !target.canScrollVertically(-1);
        if (hideTop || showTop) {
            int before = getScrollY();
            scrollTo(0, before + dy);
            // Only the distance actually moved after clamping is consumed, and the rest passes on
            // to the list. For example, scrollY 280, max 300 and dy 50 consume 20 and leave 30.
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        int scrollY = getScrollY();
        // An upward fling before full collapse animates to collapsed and consumes the fling so the
        // list does not fling. A downward fling with the list at its top animates to expanded.
        if (velocityY > 0 && scrollY < getMaxScroll()) {
            animateTo(getMaxScroll());
            return true;
        }
        if (velocityY < 0 && scrollY > 0 && !target.canScrollVertically(-1)) {
            animateTo(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public void onStopNestedScroll(View child) {
    }
}
