// Stand-in for the repackaged Material-CalendarView library (com.materialcalendarview): one day (year, month from 0, day).
package com.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

public final class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay today() {
        return from(Calendar.getInstance());
    }

    public static CalendarDay from(Calendar calendar) {
        return calendar == null ? null : new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static CalendarDay from(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return from(calendar);
    }

    public int getYear() {
        return year;
    }

    /** Month of the year, 0 for January. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    public Date getDate() {
        return getCalendar().getTime();
    }

    /**
     * A null other fails here with a NullPointerException from compareTo, whereas the library's
     * isBefore and isAfter reject null with an IllegalArgumentException.
     */
    public boolean isBefore(CalendarDay other) {
        return compareTo(other) < 0;
    }

    public boolean isAfter(CalendarDay other) {
        return compareTo(other) > 0;
    }

    int compareTo(CalendarDay other) {
        if (year != other.year) {
            return year < other.year ? -1 : 1;
        }
        if (month != other.month) {
            return month < other.month ? -1 : 1;
        }
        return Integer.compare(day, other.day);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 10000) + (month * 100) + day;
    }

    @Override
    public String toString() {
        return "CalendarDay{" + year + "-" + month + "-" + day + "}";
    }
}
