// Stand-in for the repackaged Material-CalendarView library (com.materialcalendarview): decorates the days it picks.
package com.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
