/*
 * Wraps the caller's adapter in MenuAdapter, which places each row in a RowLayout: the content on
 * the left and freshly built menu buttons past the right edge. onInterceptTouchEvent records the
 * down point and the row under it, and closes a menu open on another row. onTouchEvent turns a
 * mainly horizontal drag into a swipe that shifts the row through setOffset. On release the row
 * snaps open or closed, and openRow tracks the single open row, which closeMenu and button clicks
 * close again.
 */
package com.android.sys.component.slideMenuList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 行可左滑露出菜单按钮的 ListView：菜单由 SwipeMenuCreator 建立，点按钮回调
 * OnMenuItemClickListener(行号, 菜单, 按钮序号)。左滑超过菜单宽度一半松手即打开，否则收回。
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    /**
     * Distance in pixels a drag must exceed horizontally before it counts as a swipe.
     */
    private final int touchSlop;

    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * The list position under the last down, reported to OnSwipeListener.
     */
    private int touchPosition = INVALID_POSITION;
    /**
     * The row under the current gesture. It is null when the touch is not on a wrapped row, which
     * blocks swiping.
     */
    private RowLayout touchRow;
    /**
     * The row whose menu is open, if any. At most one row is open, since opening another is
     * preceded by closing this one on down.
     */
    private RowLayout openRow;
    private MenuAdapter menuAdapter;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the previous caller adapter so it stops forwarding changes to a wrapper
        // that is no longer used.
        if (menuAdapter != null) {
            menuAdapter.release();
        }
        // The list holds the wrapper, so getAdapter returns the MenuAdapter, not the adapter
        // passed in.
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    /** 收起已打开的菜单。 */
    public void closeMenu() {
        if (openRow != null) {
            openRow.close();
            openRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            // pointToPosition gives a list position, and child views are indexed from the first
            // visible row, hence the subtraction.
            View child = touchPosition == INVALID_POSITION ? null : getChildAt(touchPosition - getFirstVisiblePosition());
            touchRow = child instanceof RowLayout ? (RowLayout) child : null;
            // A down anywhere except on the open row closes the menu and intercepts, so child
            // views do not receive that gesture. A down on the open row passes through, letting
            // its buttons be tapped.
            if (openRow != null && openRow != touchRow) {
                closeMenu();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A swipe starts only on a row with at least one button, once horizontal movement
                // passes the slop and exceeds vertical movement. For example, dx -20, dy 5 and
                // slop 16 start a swipe.
                if (!swiping && touchRow != null && touchRow.hasMenu()
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(touchPosition);
                    }
                    // A cancel copy makes ListView drop its own press and scroll tracking for this
                    // gesture, so the row is not also clicked or scrolled.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // Dragging left gives a negative dx, so the offset grows. Example: a closed
                    // row with dx -50 gets offset 50, and an open 240px menu with dx +60 gets 180.
                    // setOffset clamps the result to 0..menuWidth.
                    int base = touchRow == openRow ? touchRow.menuWidth() : 0;
                    touchRow.setOffset((int) (base - dx));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Strictly more than half opens: with a 240px menu, an offset of 130 opens and
                    // 120 closes.
                    if (touchRow.getOffset() > touchRow.menuWidth() / 2) {
                        touchRow.open();
                        openRow = touchRow;
                    } else {
                        touchRow.close();
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(touchPosition);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 一行：内容在左，菜单按钮在右，左滑时整体左移。 */
    private final class RowLayout extends FrameLayout {
        private final LinearLayout inner;
        private final FrameLayout contentHolder;
        private final LinearLayout menuView;
        /**
         * Replaced on each bind, so button clicks report the row's current position and menu after
         * the row is recycled.
         */
        private SwipeMenu menu;
        private int position;
        /**
         * Pixels the content and menu are shifted left, from 0 (closed) to menuWidth (open).
         */
        private int offset;

        RowLayout(Context context) {
            super(context);
            inner = new LinearLayout(context);
            inner.setOrientation(LinearLayout.HORIZONTAL);
            contentHolder = new FrameLayout(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            inner.addView(contentHolder);
            inner.addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // inner wraps its content, so it can be wider than the row. The menu then lies beyond
            // the row's right edge, outside its bounds, until inner is translated left.
            addView(inner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(View content, final int position, SwipeMenu menu) {
            this.position = position;
            this.menu = menu;
            // A view can have only one parent, so content held elsewhere is detached first.
            // Content already in the holder is left in place.
            if (content.getParent() != contentHolder) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                contentHolder.removeAllViews();
                contentHolder.addView(content);
            }
            // Buttons are rebuilt on every bind from the new menu.
            menuView.removeAllViews();
            if (menu != null) {
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    final int index = i;
                    SwipeMenuItem item = menu.getMenuItem(i);
                    TextView button = new TextView(getContext());
                    button.setGravity(Gravity.CENTER);
                    button.setText(item.getTitle());
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    button.setTextColor(item.getTitleColor());
                    if (item.getBackground() != null) {
                        button.setBackground(item.getBackground());
                    }
                    // index is captured per button, while position and menu are read from the row
                    // at click time. After reporting, the open menu is closed.
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (menuItemClickListener != null) {
                                menuItemClickListener.onMenuItemClick(RowLayout.this.position, RowLayout.this.menu, index);
                            }
                            closeMenu();
                        }
                    });
                    menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            // Binding always leaves the row closed, so a recycled row never shows a menu opened at
            // its old position.
            close();
        }

        /**
         * Passed to the wrapped adapter as convertView, so it can reuse its own earlier row view.
         */
        View content() {
            return contentHolder.getChildCount() > 0 ? contentHolder.getChildAt(0) : null;
        }

        boolean hasMenu() {
            return menu != null && !menu.getMenuItems().isEmpty();
        }

        /**
         * Sum of the item widths, recomputed on each call; two 120px buttons give 240.
         */
        int menuWidth() {
            int w = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.getMenuItems()) {
                    w += item.getWidth();
                }
            }
            return w;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int value) {
            // Clamped to 0..menuWidth, and translating by the negative offset moves the row left.
            offset = Math.max(0, Math.min(value, menuWidth()));
            inner.setTranslationX(-offset);
        }

        void open() {
            setOffset(menuWidth());
        }

        void close() {
            setOffset(0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content holder gets exactly the row's width, so the content fills the row and
            // the menu adds width beyond it.
            contentHolder.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The measured width is forced back to the given size, so a 720px row with a 240px
            // menu stays 720 wide even though inner measures 960.
            setMeasuredDimension(width, getMeasuredHeight());
        }
    }

    /** 把每行包进 RowLayout 的适配器。 */
    private final class MenuAdapter extends BaseAdapter {
        /**
         * Forwards counts, items, ids, view types and enabled state unchanged. Keeping the view
         * types lets ListView recycling hand back a RowLayout used for the same type.
         */
        private final ListAdapter wrapped;
        private final DataSetObserver observer;

        MenuAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            // Relays the caller adapter's change and invalidation notices to this wrapper's
            // observers, so notifyDataSetChanged on the caller's adapter still refreshes the list.
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            wrapped.registerDataSetObserver(observer);
        }

        void release() {
            wrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return wrapped.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return wrapped.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled RowLayout is reused; any other convertView, including null, gets a new
            // row.
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : new RowLayout(parent.getContext());
            View content = wrapped.getView(position, row.content(), row);
            SwipeMenu menu = null;
            if (menuCreator != null) {
                // A new SwipeMenu is built and the creator is called on every getView, so menus
                // can differ by view type.
                menu = new SwipeMenu(parent.getContext());
                menu.setViewType(wrapped.getItemViewType(position));
                menuCreator.create(menu);
            }
            row.bind(content, position, menu);
            // ListView lays out its children with AbsListView.LayoutParams, here full width with
            // the height the row measures.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
