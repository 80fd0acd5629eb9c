package com.syteza.ngaridoctor.decorator;

import android.graphics.Color;

import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.b.a_2;
import com.materialcalendarview.h;
import com.materialcalendarview.i;

import java.util.ArrayList;

public class SelectedMarkedDecorator implements h {

    private CalendarDay selectedDay;
    private ArrayList<CalendarDay> days;

    /**
     * @param selectrDay 要修饰的当天
     */
    public SelectedMarkedDecorator(ArrayList<CalendarDay> goodDays, CalendarDay selectrDay) {
        this.selectedDay = selectrDay;
        // The list is kept by reference, so later additions by the caller are honoured.
        this.days = goodDays;
    }

    @Override
    public void a(i view) {
        view.a(new a_2(6, Color.WHITE));
    }

    public void setSelectedDay(CalendarDay selectedDay) {
        this.selectedDay = selectedDay;
    }

    @Override
    public boolean a(CalendarDay day) {
        // No selection means no match. With a selection, only a listed day equal to it matches,
        // and a null list throws.
        if (selectedDay == null) {
            return false;
        } else {
            return days.contains(day) && selectedDay.equals(day);
        }
    }
}
