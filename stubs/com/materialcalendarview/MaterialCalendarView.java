// Stand-in for the repackaged Material-CalendarView library (com.materialcalendarview): a month or week grid of
// days with single selection, decorators, and month/selection listeners. Drawing is plain TextViews.
package com.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

public class MaterialCalendarView extends LinearLayout {
    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final TextView title;
    private final LinearLayout topbar;
    private final LinearLayout grid;
    private CalendarMode calendarMode = CalendarMode.MONTHS;
    private CalendarDay currentDate = CalendarDay.today();
    private CalendarDay selectedDate;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private int selectionColor = Color.GRAY;
    private int tileHeightPx;
    private int dateTextAppearance;
    private OnDateSelectedListener onDateSelectedListener;
    private OnMonthChangedListener onMonthChangedListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tileHeightPx = dp(44);
        topbar = new LinearLayout(context);
        topbar.setOrientation(HORIZONTAL);
        TextView previous = arrow("<", -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        TextView next = arrow(">", 1);
        topbar.addView(previous, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        topbar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topbar.addView(next, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(topbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout weekdays = new LinearLayout(context);
        // These labels are fixed, and weeks always start on Sunday; by default the library takes
        // the first day of the week and the weekday labels from the locale.
        for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            day.setText(name);
            weekdays.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        build();
    }

    private TextView arrow(String text, final int step) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(dp(16), dp(8), dp(16), dp(8));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                move(step);
            }
        });
        return view;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Only these arrows and the setters change the shown month or week here; the library also
     * pages by swiping.
     */
    private void move(int step) {
        Calendar calendar = currentDate.getCalendar();
        if (calendarMode == CalendarMode.WEEKS) {
            calendar.add(Calendar.WEEK_OF_YEAR, step);
        } else {
            calendar.add(Calendar.MONTH, step);
        }
        setCurrentDate(CalendarDay.from(calendar));
        if (onMonthChangedListener != null) {
            onMonthChangedListener.onMonthChanged(this, currentDate);
        }
    }

    /** The first day shown: the Sunday that starts the week or the month's first week. */
    private Calendar firstShownDay() {
        Calendar calendar = currentDate.getCalendar();
        if (calendarMode == CalendarMode.MONTHS) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return calendar;
    }

    private void build() {
        grid.removeAllViews();
        // The title always has this fixed year-and-month form, with the month counted from 1,
        // whereas the library formats the title from the locale by default.
        title.setText(currentDate.getYear() + "年" + (currentDate.getMonth() + 1) + "月");
        Calendar day = firstShownDay();
        int rows = calendarMode == CalendarMode.WEEKS ? 1 : 6;
        for (int r = 0; r < rows; r++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int c = 0; c < 7; c++) {
                row.addView(dayView(CalendarDay.from(day)), new LayoutParams(0, tileHeightPx, 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView dayView(final CalendarDay date) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        if (dateTextAppearance != 0) {
            view.setTextAppearance(getContext(), dateTextAppearance);
        }
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(date)) {
                decorator.decorate(facade);
            }
        }
        SpannableString text = new SpannableString(String.valueOf(date.getDay()));
        for (Object span : facade.spans) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
        if (calendarMode == CalendarMode.MONTHS && date.getMonth() != currentDate.getMonth()) {
            view.setAlpha(0.4f);
        }
        Drawable background = facade.backgroundDrawable;
        if (date.equals(selectedDate)) {
            // Without a selection drawable, a selected day here gets a plain square of
            // selectionColor, while the library draws a round selector in that color.
            background = facade.selectionDrawable != null ? facade.selectionDrawable : new ColorDrawable(selectionColor);
        }
        if (background != null) {
            ViewCompat.setBackground(view, background);
        }
        view.setEnabled(!facade.daysDisabled);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode == SELECTION_MODE_NONE) {
                    return;
                }
                selectedDate = date;
                build();
                if (onDateSelectedListener != null) {
                    onDateSelectedListener.onDateSelected(MaterialCalendarView.this, date, true);
                }
            }
        });
        return view;
    }

    public void setTopbarVisible(boolean visible) {
        topbar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTileHeightDp(int tileHeightDp) {
        tileHeightPx = dp(tileHeightDp);
        build();
    }

    /**
     * Any value other than SELECTION_MODE_NONE acts as single selection here, but the library also
     * has multiple and range selection modes.
     */
    public void setSelectionMode(int mode) {
        selectionMode = mode;
        if (mode == SELECTION_MODE_NONE) {
            selectedDate = null;
            build();
        }
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        build();
    }

    public void setDateTextAppearance(int resourceId) {
        dateTextAppearance = resourceId;
        build();
    }

    public void setCurrentDate(CalendarDay day) {
        if (day != null) {
            currentDate = day;
            build();
        }
    }

    public CalendarDay getCurrentDate() {
        return currentDate;
    }

    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        if (day != null) {
            currentDate = day;
        }
        build();
    }

    public void setSelectedDate(Calendar calendar) {
        setSelectedDate(CalendarDay.from(calendar));
    }

    public void setSelectedDate(java.util.Date date) {
        setSelectedDate(CalendarDay.from(date));
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void clearSelection() {
        selectedDate = null;
        build();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        onMonthChangedListener = listener;
    }

    public CalendarMode getCalendarMode() {
        return calendarMode;
    }

    public void addDecorator(DayViewDecorator decorator) {
        if (decorator != null) {
            decorators.add(decorator);
            build();
        }
    }

    public void addDecorators(DayViewDecorator... decorators) {
        addDecorators(Arrays.asList(decorators));
    }

    public void addDecorators(Collection<? extends DayViewDecorator> decorators) {
        for (DayViewDecorator decorator : decorators) {
            if (decorator != null) {
                this.decorators.add(decorator);
            }
        }
        build();
    }

    public void removeDecorator(DayViewDecorator decorator) {
        decorators.remove(decorator);
        build();
    }

    public void removeDecorators() {
        decorators.clear();
        build();
    }

    /** Applies the decorators again, after their state changed. */
    public void invalidateDecorators() {
        build();
    }

    public State state() {
        return new State();
    }

    /** The display settings; edit() changes them, commit() applies them. */
    public class State {
        public StateBuilder edit() {
            return new StateBuilder(calendarMode);
        }
    }

    public class StateBuilder {
        private CalendarMode mode;

        StateBuilder(CalendarMode mode) {
            this.mode = mode;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            this.mode = mode;
            return this;
        }

        public void commit() {
            calendarMode = mode;
            if (selectedDate != null) {
                currentDate = selectedDate;
            }
            build();
        }
    }
}
