/*
 * Adds a white dot to the selected day, but only when that day is also in the given list. With no
 * selected day it decorates nothing. Paired with OtherMarkedDecorator, which dots the listed days
 * other than the selected one.
 */
package com.syteza.ngaridoctor.decorator;

import android.graphics.Color;

import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.spans.DotSpan;
import com.materialcalendarview.DayViewDecorator;
import com.materialcalendarview.DayViewFacade;

import java.util.ArrayList;

public class SelectedMarkedDecorator implements DayViewDecorator {

    private CalendarDay selectedDay;
    private ArrayList<CalendarDay> days;

    /**
     * @param selectrDay 要修饰的当天
     */
    public SelectedMarkedDecorator(ArrayList<CalendarDay> goodDays, CalendarDay selectrDay) {
        this.selectedDay = selectrDay;
        // Kept by reference, so the caller's later additions or removals change what matches.
        this.days = goodDays;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(6, Color.WHITE));
    }

    public void setSelectedDay(CalendarDay selectedDay) {
        this.selectedDay = selectedDay;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        if (selectedDay == null) {
            return false;
        } else {
            // Example: with listed days {3, 5} and day 5 selected, only day 5 gets the white dot;
            // selecting day 4 dots nothing.
            return days.contains(day) && selectedDay.equals(day);
        }
    }
}
