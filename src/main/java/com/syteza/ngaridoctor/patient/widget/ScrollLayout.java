/*
 * Pins a week calendar at the top and lets the user drag a content block (ll_main) up toward the
 * week row to collapse it and down to expand it, swapping which of the month and week calendars is
 * visible along the way. A ViewDragHelper moves only contentLayout, clamped between originalTop
 * and the collapsed top (week height minus month height), and onViewPositionChanged records
 * layoutTop, which onLayout reuses. Date picks on either calendar are mirrored onto the other and
 * reported with the current week row. Touches on the list decide whether this layout may
 * intercept, and an upward swipe while expanded collapses the content.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.patient.CalendarEvent;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.util.LogUtils;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.MaterialCalendarView;
import com.materialcalendarview.OnDateSelectedListener;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.Calendar;

public class ScrollLayout extends FrameLayout implements OnDateSelectedListener, View.OnClickListener, View.OnTouchListener {


    private ViewDragHelper dragHelper;

    //是 touch 事件交给dragHelper处理的临界点
    private int touchSlop;


    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private OnDateChangeListener dateChangeListener;
    private MaterialCalendarView monthCalendar;
    private ScrollLayout scrollMain;
    private MaterialCalendarView weekCalendar;
    /**
     * Resting top of contentLayout when expanded, read from the month calendar in onFinishInflate;
     * the drag clamp never lets the content go below it.
     */
    private int originalTop;
    private LinearLayout contentLayout;
    private int offsetPx;
    private int downX;
    private Context context;
    private ListView listView;
    /**
     * Week row (WEEK_OF_MONTH) of the focused date, starting from today and changed only when the
     * month calendar is tapped; it sets how far up the content must go before the week calendar
     * takes over.
     */
    private int currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_MONTH);
    private boolean scrolling = false;
    private float downY;
    private int lastTop;
    private boolean firstLayout = true;
    /**
     * Top that onLayout gives contentLayout; onViewPositionChanged keeps it in step with the drag,
     * so a relayout during or after a drag leaves the content where it was.
     */
    private int layoutTop;
    private boolean canPullRefresh = true;
    private OnArrowChangeListener arrowChangeListener;

    public ScrollLayout(Context context) {
        super(context);
        initView(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        offsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                13, getResources().getDisplayMetrics());

        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == contentLayout;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Any top at or below originalTop is pinned to originalTop; above it the top is
                // floored at the collapsed position, e.g. month height 600 and week height 100
                // give a range of -500 to originalTop.
                if (top >= originalTop) {
                    LogUtils.e(originalTop + "orignalY");
                    return originalTop;
                }
                return Math.max(top, -monthCalendar.getMeasuredHeight() + weekCalendar.getMeasuredHeight());
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {

                //最后一次手势的y值
                lastTop = top;
                Calendar.getInstance().get(Calendar.WEEK_OF_MONTH);
                layoutTop = top <= (-monthCalendar.getHeight() + weekCalendar.getHeight()) ? -monthCalendar.getHeight() + weekCalendar.getHeight() : top;
                // Threshold is the month height times the rows above the current week, divided by
                // six in integer arithmetic: height 600 and currentWeek 3 give -200, so moving up
                // past -200 shows the week calendar and moving down at or below it restores the
                // month calendar.
                if (top <= (-monthCalendar.getHeight() * (currentWeek - 1) / 6) && dy < 0) {

                    LogUtils.e("if" + -monthCalendar.getHeight() * (currentWeek - 1) / 6);
                    weekCalendar.setVisibility(View.VISIBLE);
                    monthCalendar.setVisibility(View.INVISIBLE);
                    if (arrowChangeListener != null) {
                        arrowChangeListener.onArrowChanged(true);
                    }

                } else if (top >= (-monthCalendar.getHeight() * (currentWeek - 1) / 6) && dy > 0) {
                    LogUtils.e("else" + -monthCalendar.getHeight() * (currentWeek - 1) / 6);

                    if (arrowChangeListener != null) {
                        arrowChangeListener.onArrowChanged(false);
                    }
                    weekCalendar.setVisibility(View.INVISIBLE);
                    monthCalendar.setVisibility(View.VISIBLE);
                    canPullRefresh = true;

                }


                // On every upward step the list container is sized to the screen height minus the
                // week calendar's bottom, this layout's top and the space_40 dimension, and
                // pull-to-refresh is flagged off.
                if (dy < 0) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int height = metrics.heightPixels;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - weekCalendar.getBottom() - getTop()
                            - getResources().getDimensionPixelOffset(R.dimen.space_40));
                    refreshLayout.setLayoutParams(params);
                    canPullRefresh = false;
                }



            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {


                // A release below the collapsed position settles to originalTop when the finger
                // was still or moving down, and to the collapsed position when flung up; a release
                // already at the collapsed position starts no settle.
                if (releasedChild.getTop() > -monthCalendar.getHeight() + weekCalendar.getHeight() && yvel >= 0) {
                    dragHelper.settleCapturedViewAt(0, originalTop);
                    invalidate();
                } else if (releasedChild.getTop() > -monthCalendar.getHeight() + weekCalendar.getHeight() && yvel < 0) {
                    dragHelper.settleCapturedViewAt(0, -monthCalendar.getHeight() + weekCalendar.getHeight());
                    invalidate();
                }


            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A nonzero range lets the helper treat contentLayout as vertically draggable when
                // deciding whether to intercept.
                return monthCalendar.getHeight();
            }
        });

    }

    @Override
    public void computeScroll() {
        // Advances a settle or smooth slide by one frame and asks for another redraw until it
        // finishes.
        if (dragHelper.continueSettling(true)) {
            postInvalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentLayout = (LinearLayout) findViewById(R.id.ll_main);
        scrollMain = (ScrollLayout) findViewById(R.id.scroll_main);
        monthCalendar = (MaterialCalendarView) findViewById(R.id.month_calendar);
        weekCalendar = (MaterialCalendarView) findViewById(R.id.week_calendar);
        originalTop = monthCalendar.getTop();

        monthCalendar.setOnDateChangedListener(this);
        weekCalendar.setOnDateChangedListener(this);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.PinnedSectionListView);
        listView = refreshHandler.getPinnedSectionListView();
        listView.setOnTouchListener(this);


        CalendarEvent calendarEvent = new CalendarEvent(refreshHandler, listView);
        // Posts the refresh handler and list wrapped in a CalendarEvent, then the drag helper, to
        // EventBus subscribers; dragHelper is already set because initView runs in every
        // constructor.
        EventBus.getDefault().post(calendarEvent);
        EventBus.getDefault().post(dragHelper);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change sets layoutTop, to the collapsed position, so the content
        // first appears collapsed to the week row; later size changes keep the last dragged top.
        if (firstLayout) {
            layoutTop = -monthCalendar.getMeasuredHeight() + weekCalendar.getMeasuredHeight();
            firstLayout = false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (dragHelper == null) {
            return super.dispatchTouchEvent(event);
        }
        // Every event goes to the helper and is consumed, so a drag started here keeps receiving
        // its move and up events.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                break;
            // A move that has drifted touchSlop or more horizontally from the down point is not
            // intercepted, leaving sideways swipes to the children; anything else is left to the
            // helper's own drag detection.
            case MotionEvent.ACTION_MOVE:
                //坐标滑动的距离
                int checkY = (int) Math.abs(downX - ev.getX());
                if (checkY >= touchSlop) {
                    return false;
                }


        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // The week calendar always sits at the very top; contentLayout is placed at layoutTop with
        // its bottom edge at its measured height.
        weekCalendar.layout(0, 0, weekCalendar.getMeasuredWidth(), weekCalendar.getMeasuredHeight());

        LogUtils.e(layoutTop + "layoutTop");

        contentLayout.layout(0, layoutTop, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        if (widget == monthCalendar) {
            weekCalendar.setCurrentDate(date);
            weekCalendar.setSelectedDate(date);
            Calendar calendar = date.getCalendar();

            // A pick in the month calendar records its week row, which moves the collapse
            // threshold; a pick in the week calendar leaves currentWeek unchanged.
            int currWeek = calendar.get(Calendar.WEEK_OF_MONTH);
            int maxWeek = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
            currentWeek = currWeek;
            LogUtils.e(currWeek + "line" + maxWeek + "lineaccount");
        }
        if (widget == weekCalendar) {
            monthCalendar.setCurrentDate(date);
            monthCalendar.setSelectedDate(date);
        }
        if (dateChangeListener != null) {
            dateChangeListener.onDateChanged(widget, date, selected, currentWeek);

        }
    }


    public interface OnDateChangeListener {
        void onDateChanged(MaterialCalendarView widget, CalendarDay date, boolean selected, int currentWeek);

    }

    public void setOnDateChangeListenr(final OnDateChangeListener listener) {
        this.dateChangeListener = listener;
    }

    public interface OnArrowChangeListener {
        void onArrowChanged(boolean down);

    }

    public void setOnArrowChangeListenr(final OnArrowChangeListener listener) {
        this.arrowChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // When the content is fully expanded the parent may intercept, so the drag helper
                // can start a collapse; otherwise interception is blocked and the list scrolls on
                // its own.
                if (contentLayout.getTop() == originalTop) {
                    listView.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    listView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                // An up event that ended level with or above its down point while expanded slides
                // the content smoothly to the collapsed position.
                if (event.getY() - downY <= 0 && contentLayout.getTop() == originalTop) {
                    listView.getParent().requestDisallowInterceptTouchEvent(false);
                    dragHelper.smoothSlideViewTo(contentLayout, 0, -monthCalendar.getMeasuredHeight() + weekCalendar.getMeasuredHeight());
                    invalidate();
                } else {
                    listView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return false;
    }

}
