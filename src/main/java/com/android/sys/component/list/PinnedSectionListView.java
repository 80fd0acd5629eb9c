/*
 * Draws a copy of the current section's header row over the top of the list and lets the next
 * header push it out. On each scroll the internal listener first passes the event to the caller's
 * listener, then calls updatePinnedView. That method finds the nearest section at or above the
 * first visible row, builds and measures a copy through the adapter, and works out how far the
 * next section pushes it up. dispatchDraw paints the copy and dispatchTouchEvent turns taps on it
 * into item clicks. pinnedView, pinnedPosition, pinnedType and translateY are the state these
 * share, and setAdapter and onLayout reset it.
 */
package com.android.sys.component.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的标题行固定显示在列表顶部，下一个标题到达时把它推上去。
 * 哪些行是标题由适配器（PinnedSectionListAdapter）按 view type 决定。
 */
public class PinnedSectionListView extends ListView {

    /**
     * 分组列表的适配器：isItemViewTypePinned(viewType) 为 true 的行是分组标题。子类可改为重写同义的
     * isPinnedViewType、isItemPinned、isPinned 或 isSticky 之一。
     */
    public interface PinnedSectionListAdapter extends ListAdapter {

        /**
         * The defaults form a chain that ends in isSticky returning false. Overriding any one link
         * marks rows as sections, as long as no earlier link in the chain is also overridden to
         * ignore it.
         */
        default boolean isItemViewTypePinned(int viewType) {
            return isPinnedViewType(viewType);
        }

        default boolean isPinnedViewType(int viewType) {
            return isItemPinned(viewType);
        }

        default boolean isItemPinned(int viewType) {
            return isPinned(viewType);
        }

        default boolean isPinned(int viewType) {
            return isSticky(viewType);
        }

        default boolean isSticky(int viewType) {
            return false;
        }
    }

    /**
     * The caller's listener. setOnScrollListener stores it here rather than replacing
     * scrollListener, which the constructors install through super.
     */
    private OnScrollListener delegateScrollListener;
    private View pinnedView;
    /**
     * -1 means no copy is held. dispatchDraw and dispatchTouchEvent use pinnedView being non-null
     * as the sign that a copy is showing.
     */
    private int pinnedPosition = -1;
    /**
     * Not cleared with the view. When the next section has the same type as the current copy, the
     * old view is passed to getView for reuse.
     */
    private int pinnedType = -1;
    /**
     * Zero or negative: how far the copy is shifted up because the next section is pushing it.
     */
    private int translateY;
    /**
     * Set when a gesture starts on the copy, so the rest of that gesture is consumed here until up
     * or cancel.
     */
    private boolean touchOnPinned;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        // Goes through super because this class's own override would store scrollListener as the
        // delegate instead of installing it.
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(scrollListener);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        delegateScrollListener = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The held copy came from the old adapter, so it is dropped before the new adapter is
        // installed.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private PinnedSectionListAdapter pinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // With header views, getAdapter returns the wrapper, so the caller's adapter is unwrapped
        // before checking for the interface.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isSection(int position) {
        ListAdapter adapter = getAdapter();
        PinnedSectionListAdapter pinned = pinnedAdapter();
        // Positions are list positions that include header rows, checked against the outer
        // adapter's count.
        if (adapter == null || pinned == null || position < 0 || position >= adapter.getCount()) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        // HeaderViewListAdapter gives header and footer rows a negative view type, and
        // ITEM_VIEW_TYPE_IGNORE is also negative, so those rows never count as sections.
        return type >= 0 && pinned.isItemViewTypePinned(type);
    }

    private void updatePinnedView(int firstVisible, int visibleCount) {
        // With no section-aware adapter or no visible rows there is nothing to pin. The copy is
        // cleared without an invalidate.
        if (pinnedAdapter() == null || visibleCount == 0) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        int section = -1;
        // Walks back from the first visible row to position 0, so the cost grows with the distance
        // to the previous section.
        for (int i = firstVisible; i >= 0; i--) {
            if (isSection(i)) {
                section = i;
                break;
            }
        }
        // the first visible row being the section itself at the very top needs no copy
        View first = getChildAt(0);
        // section < 0 when no row at or above the first visible one is a section, for example rows
        // above the first header. getTop() >= getPaddingTop() means the real header row still
        // shows in full. Once it moves up by a pixel, the copy takes over.
        if (section < 0 || (section == firstVisible && first != null && first.getTop() >= getPaddingTop())) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        // The copy is only rebuilt when the section changes or after a reset. Otherwise the same
        // measured view is kept across scrolls.
        if (section != pinnedPosition || pinnedView == null) {
            ListAdapter adapter = getAdapter();
            int type = adapter.getItemViewType(section);
            View recycled = type == pinnedType ? pinnedView : null;
            View v = adapter.getView(section, recycled, this);
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // A fixed positive height in the row's layout params is used exactly, and any other
            // value lets the row pick its own height. The width is always the list's content
            // width: a 720px list with 16px padding on each side gives exactly 688px.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                    MeasureSpec.EXACTLY);
            v.measure(widthSpec, heightSpec);
            // Laid out at the origin; dispatchDraw moves it to the padded top-left corner.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            pinnedView = v;
            pinnedPosition = section;
            pinnedType = type;
        }
        // the next section pushes the pinned one up
        translateY = 0;
        // Starts at 1 because child 0 is the first visible row, and only the first following
        // section matters. Example: copy height 100, top padding 0, next section at top 60 gives
        // translateY = 60 - 100 - 0 = -40. The copy's bottom then sits at 60, touching the next
        // header.
        for (int i = 1; i < visibleCount; i++) {
            if (isSection(firstVisible + i)) {
                View next = getChildAt(i);
                // Child index i matches list position firstVisible + i, because children are
                // indexed from the first visible row.
                if (next != null && next.getTop() < pinnedView.getHeight() + getPaddingTop()) {
                    translateY = next.getTop() - pinnedView.getHeight() - getPaddingTop();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the copy covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int save = canvas.save();
            // The clip runs from the top padding down to the copy's shifted bottom. In the example
            // above it ends at y 60, hiding the part pushed above the padding.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getPaddingTop() + pinnedView.getHeight() + translateY);
            canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restoreToCount(save);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pinnedView != null) {
            float y = ev.getY();
            // The hit area shrinks with translateY in the same way as the clip, so only the
            // visible part of the copy takes touches.
            boolean inside = y >= getPaddingTop() && y <= getPaddingTop() + pinnedView.getHeight() + translateY;
            int action = ev.getActionMasked();
            // Consuming the down here keeps the rows underneath from seeing a gesture that starts
            // on the copy.
            if (action == MotionEvent.ACTION_DOWN && inside) {
                touchOnPinned = true;
                return true;
            }
            // Every later event of that gesture is consumed. An up inside the copy clicks it with
            // the adapter's id for pinnedPosition, while an up outside it or a cancel just ends
            // the gesture.
            if (touchOnPinned) {
                if (action == MotionEvent.ACTION_UP) {
                    touchOnPinned = false;
                    if (inside) {
                        ListAdapter adapter = getAdapter();
                        performItemClick(pinnedView, pinnedPosition, adapter.getItemId(pinnedPosition));
                    }
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    touchOnPinned = false;
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A layout change such as a new width makes the measured copy stale. The copy is cleared
        // and rebuilt from the current first visible row and child count.
        if (changed && pinnedView != null) {
            pinnedView = null;
            pinnedPosition = -1;
            updatePinnedView(getFirstVisiblePosition(), getChildCount());
        }
    }
}
