/*
 * Shows a horizontally scrollable row of TextView tabs inside a LinearLayout, and paints an
 * underline, dividers and a selection indicator in onDraw. The titles list drives the views:
 * notifyDataSetChanged recreates every tab from it, and updateTabStyles restyles them from
 * selectedPosition, titleStates and the style fields. A click goes through onTabClicked, which
 * toggles the tab's on/off state on a re-click, moves the selection with selectTab and then
 * reports to OnTitleClickListener. Subclasses feed scroll progress into setIndicatorPosition so
 * the indicator slides between tabs.
 */
package com.android.sys.component.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一排标题页签：点选一个页签即选中它（下方画指示条）。再次点击已选中的页签会切换该页签的
 * “状态”（如筛选开/关，setRightDrawableResId 的图标随之显示），通过 OnTitleClickListener 告知。
 */
public class SlidingTabStrip extends HorizontalScrollView {

    /** 页签点击的回调；只需重写用到的方法。 */
    public static abstract class OnTitleClickListener {
        /** 点了第 position 个页签。 */
        public void onTitleClick(int position, String title) {
        }

        /** 点了第 position 个页签；reclicked 为 true 表示它本已选中（状态随之切换）。 */
        public void onTitleClick(int position, String title, boolean reclicked) {
        }

        /**
         * Called after both onTitleClick forms, with the same arguments.
         */
        public void onTitleClickWithMessage(int position, String title, boolean reclicked) {
        }

        /** 第 position 个页签的状态变为 state。 */
        public void onTitleStateChanged(int position, String title, boolean state) {
        }

        /** 第 position 个页签被选中。 */
        public void onTitleSelect(int position, String title) {
        }

        /**
         * Called right after onTitleSelect, with the same arguments, whenever the selection moves.
         */
        public void onTitleChanged(int position, String title) {
        }
    }

    /**
     * Holds one TextView per title, in title order. Child index i matches titles and titleStates
     * at i.
     */
    protected final LinearLayout tabsContainer;
    /**
     * Titles currently shown; setTitle and the pager subclass may replace entries.
     */
    protected final List<String> titles = new ArrayList<String>();
    /**
     * Titles as last given to setTitles. setTitle leaves them unchanged, so resetTitle can restore
     * them and the pager subclass can fall back to them.
     */
    protected final List<String> originalTitles = new ArrayList<String>();
    /**
     * On/off state per tab, flipped by clicking an already selected tab. notifyDataSetChanged
     * resizes it to titles.size().
     */
    private boolean[] titleStates = new boolean[0];
    /**
     * Index of the selected tab; while a pager scrolls, it is also the tab the indicator starts
     * from.
     */
    protected int selectedPosition = 0;
    /**
     * Fraction from 0 to 1 of the way the indicator has moved from selectedPosition toward the
     * next tab. selectTab and setTitles reset it to 0.
     */
    private float indicatorOffset = 0f;
    private OnTitleClickListener titleClickListener;
    /**
     * Not read by this class itself; the pager subclass forwards page events to it.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor = 0xFF2B6FD6;
    private int indicatorHeight;
    private int underlineColor = 0x1A000000;
    private int underlineHeight;
    private int dividerColor = 0x1A000000;
    private int dividerPadding;
    private boolean showIndicator = true;
    private boolean shouldExpand = true;
    private boolean allCaps = false;
    private int tabPadding;
    private int textSize;
    private int textColor = 0xFF666666;
    private int textSelectedColor = 0xFF2B6FD6;
    private int rightDrawableResId = 0;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Makes the container at least as wide as the strip, so weighted tabs fill the whole width
        // when shouldExpand is set.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; clearing this flag lets the underline, dividers and
        // indicator be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        // Sizes are kept in pixels, converted once from dp (and sp for text) with the display
        // density.
        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(16);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- titles

    /** 设页签标题并选中 selected。 */
    public void setTitles(List<String> newTitles, int selected) {
        titles.clear();
        originalTitles.clear();
        if (newTitles != null) {
            titles.addAll(newTitles);
            originalTitles.addAll(newTitles);
        }
        // Every tab's state starts off again.
        titleStates = new boolean[titles.size()];
        // Clamps selected into range: with 3 titles, 5 becomes 2 and -1 becomes 0; with no titles
        // the result is 0.
        selectedPosition = Math.max(0, Math.min(selected, Math.max(0, titles.size() - 1)));
        indicatorOffset = 0f;
        notifyDataSetChanged();
    }

    public void setTabTitles(List<String> newTitles, int selected) {
        setTitles(newTitles, selected);
    }

    /** 按当前标题重建页签。 */
    public void notifyDataSetChanged() {
        // Arrays.copyOf keeps the states of tabs that still exist and pads any new slots with
        // false, so titles changed elsewhere (for example by a subclass) stay in step.
        if (titleStates.length != titles.size()) {
            titleStates = java.util.Arrays.copyOf(titleStates, titles.size());
        }
        // All tab views are discarded and recreated, which is why padding and expand settings take
        // effect only through this method.
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            addTab(i, titles.get(i));
        }
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(false);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        // The handler captures the tab's index at creation time; tabs are recreated whenever
        // titles are reloaded, so the indexes stay correct.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(position);
            }
        });
        // Expanded tabs get width 0 and weight 1, so they share the width equally. Otherwise each
        // tab wraps its text, and the strip scrolls when the tabs overflow.
        LinearLayout.LayoutParams lp = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, lp);
    }

    /** 点了第 position 个页签。 */
    protected void onTabClicked(int position) {
        String title = position < titles.size() ? titles.get(position) : null;
        // Computed before selectTab runs, so it tells whether the tab was already selected.
        boolean reclicked = position == selectedPosition;
        if (reclicked && position < titleStates.length) {
            // Only a re-click flips the state; clicking another tab selects it and leaves every
            // state as it was.
            titleStates[position] = !titleStates[position];
        }
        // On a re-click the selection does not change, so selectTab restyles the tabs but sends no
        // select callbacks.
        selectTab(position);
        if (titleClickListener != null) {
            // Listener order: both onTitleClick forms, then onTitleClickWithMessage, then
            // onTitleStateChanged with the new state, which is sent only on a re-click.
            titleClickListener.onTitleClick(position, title);
            titleClickListener.onTitleClick(position, title, reclicked);
            titleClickListener.onTitleClickWithMessage(position, title, reclicked);
            if (reclicked && position < titleStates.length) {
                titleClickListener.onTitleStateChanged(position, title, titleStates[position]);
            }
        }
    }

    /** 选中第 position 个页签（不回调点击）。 */
    public void selectTab(int position) {
        // Out-of-range positions are ignored, and so is any position when there are no titles.
        if (position < 0 || position >= titles.size()) {
            return;
        }
        boolean changed = position != selectedPosition;
        selectedPosition = position;
        indicatorOffset = 0f;
        updateTabStyles();
        // Select callbacks fire only when the selection really moved, so calling this with the
        // current tab sends none.
        if (changed && titleClickListener != null) {
            titleClickListener.onTitleSelect(position, titles.get(position));
            titleClickListener.onTitleChanged(position, titles.get(position));
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean getTitleState(int position) {
        // Out-of-range positions read as off.
        return position >= 0 && position < titleStates.length && titleStates[position];
    }

    /** 改第 position 个页签的标题。 */
    public void setTitle(int position, String title) {
        if (position >= 0 && position < titles.size()) {
            // Updates the list and the existing view in place, without recreating the tabs;
            // originalTitles is left as it is.
            titles.set(position, title);
            View tab = tabsContainer.getChildAt(position);
            if (tab instanceof TextView) {
                ((TextView) tab).setText(title);
            }
        }
    }

    /** 恢复最初设定的标题。 */
    public void resetTitle() {
        // Stops at the shorter of originalTitles and titles, so any extra tabs keep their current
        // titles.
        for (int i = 0; i < originalTitles.size() && i < titles.size(); i++) {
            setTitle(i, originalTitles.get(i));
        }
    }

    /** 所有页签的状态清为关。 */
    public void resetTitleState() {
        for (int i = 0; i < titleStates.length; i++) {
            titleStates[i] = false;
        }
        updateTabStyles();
    }

    /** 按记下的状态重新显示页签。 */
    public void restoreTitleState() {
        // The states are already stored in titleStates, so restyling from it is all that is
        // needed.
        updateTabStyles();
    }

    protected void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            if (!(v instanceof TextView)) {
                continue;
            }
            TextView tab = (TextView) v;
            // textSize is already in pixels, so COMPLEX_UNIT_PX avoids scaling it a second time.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTypeface(null, Typeface.NORMAL);
            tab.setAllCaps(allCaps);
            boolean selected = i == selectedPosition;
            tab.setTextColor(selected ? textSelectedColor : textColor);
            // The right icon shows only on the selected tab, and only for a resource id above 0,
            // so 0 and -1 both mean no icon.
            boolean showIcon = rightDrawableResId > 0 && selected;
            tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, showIcon ? rightDrawableResId : 0, 0);
            // A tab gets the selected view state when it is the selected tab or its on/off state
            // is on, so selector drawables can mark both.
            tab.setSelected(selected || (i < titleStates.length && titleStates[i]));
        }
        invalidate();
    }

    /** 跟随 ViewPager 滑动时的指示条位置。 */
    protected void setIndicatorPosition(int position, float offset) {
        // Only records the position and fraction and redraws; text colours and icons change later,
        // through selectTab.
        selectedPosition = position;
        indicatorOffset = offset;
        invalidate();
    }

    // --------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the container's full width, which can exceed the visible strip when
        // the tabs scroll.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        // Draws one 1 px divider at the right edge of every tab except the last, inset top and
        // bottom by dividerPadding.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + 1, height - dividerPadding, paint);
        }
        // No indicator is drawn when it is turned off, when there are no tabs, or when
        // selectedPosition points past the last tab.
        if (!showIndicator || tabsContainer.getChildCount() == 0 || selectedPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View current = tabsContainer.getChildAt(selectedPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Blends linearly toward the next tab. Example: the current tab spans 0–100 and the next
        // 100–250; an offset of 0.4 gives left 0.4*100+0.6*0=40 and right 0.4*250+0.6*100=160. The
        // last tab has no next tab, so its indicator does not move.
        if (indicatorOffset > 0f && selectedPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(selectedPosition + 1);
            left = indicatorOffset * next.getLeft() + (1f - indicatorOffset) * left;
            right = indicatorOffset * next.getRight() + (1f - indicatorOffset) * right;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    // --------------------------------------------------------------- setters

    public void setOnTitleClickListner(OnTitleClickListener listener) {
        this.titleClickListener = listener;
    }

    /**
     * Only stored here; events reach it through PagerSlidingTabStrip.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Drawing-only settings just invalidate, because onDraw reads them on every draw.
     */
    public void setIndicatorColor(int color) {
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        this.indicatorHeight = px;
        invalidate();
    }

    public void setShowIndicator(boolean show) {
        this.showIndicator = show;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        this.underlineColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        this.underlineHeight = px;
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    public void setDividerPadding(int px) {
        this.dividerPadding = px;
        invalidate();
    }

    public void setShouldExpand(boolean expand) {
        this.shouldExpand = expand;
        // Layout params are set only when tabs are created, so changing this recreates all tabs.
        notifyDataSetChanged();
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        // Text settings reach existing tabs through a restyle, without recreating them.
        updateTabStyles();
    }

    public void setTextSize(int px) {
        this.textSize = px;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    public void setTextSelectedColor(int color) {
        this.textSelectedColor = color;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int px) {
        this.tabPadding = px;
        // Padding is applied only in addTab, so every tab is recreated.
        notifyDataSetChanged();
    }

    /** 选中页签标题右侧的图标（0 或 -1 为无）。 */
    public void setRightDrawableResId(int resId) {
        this.rightDrawableResId = resId;
        updateTabStyles();
    }
}
