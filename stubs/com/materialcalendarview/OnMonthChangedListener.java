// Stand-in for the repackaged Material-CalendarView library (com.materialcalendarview): the shown month or week changed.
package com.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
