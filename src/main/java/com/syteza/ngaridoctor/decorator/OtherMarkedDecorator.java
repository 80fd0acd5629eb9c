/*
 * Dots the listed days in the secondary text colour, except for the currently selected day. Until
 * a selected day exists it decorates nothing. The list is kept by reference, not copied, so the
 * caller's later edits change which days match.
 */
package com.syteza.ngaridoctor.decorator;

import android.content.Context;

import com.android.syslib.R;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.spans.DotSpan;
import com.materialcalendarview.DayViewDecorator;
import com.materialcalendarview.DayViewFacade;

import java.util.ArrayList;

/**
 * 选中时间背景显示非选择日期标记
 *
 */
public class OtherMarkedDecorator implements DayViewDecorator {

    private CalendarDay selectedDay;
    private ArrayList<CalendarDay> days;
    private Context context;

    /**
     * @param selecteDay 要修饰的当天
     */
    public OtherMarkedDecorator(Context context, ArrayList<CalendarDay> goodDays, CalendarDay selecteDay) {
        this.selectedDay = selecteDay;
        // Kept by reference; contains on this list is a linear scan.
        this.days = goodDays;
        this.context = context;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(6, context.getResources().getColor(R.color.ngr_textColorSecondary)));
    }

    /**
     * Changes which day is left out the next time shouldDecorate runs. Passing null turns all
     * decoration off.
     */
    public void setSelectedDay(CalendarDay selectedDay) {
        this.selectedDay = selectedDay;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        if (selectedDay == null) {
            return false;
        } else {
            // Together with SelectedMarkedDecorator, each listed day is covered: the selected day
            // by that class, every other listed day by this one.
            return days.contains(day) && !selectedDay.equals(day);
        }
    }
}
