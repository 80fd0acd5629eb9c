// Stand-in for the repackaged Material-CalendarView library (com.materialcalendarview): month or week display.
package com.materialcalendarview;

public enum CalendarMode {
    MONTHS, WEEKS
}
