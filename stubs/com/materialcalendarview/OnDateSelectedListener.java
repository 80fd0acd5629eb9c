// Stand-in for the repackaged Material-CalendarView library (com.materialcalendarview): a day was (de)selected.
package com.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
