/*
 * Marks one chosen calendar day with white text and a selected-background drawable. Nothing is
 * marked until setSelectedDay gives it a non-null day. Matching uses CalendarDay's equality, so at
 * most one day is decorated.
 */
package com.syteza.ngaridoctor.decorator;

import android.app.Activity;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.android.syslib.R;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.DayViewDecorator;
import com.materialcalendarview.DayViewFacade;

public class SelectedDayDecorator implements DayViewDecorator {
    private Activity activity;
    private CalendarDay selectedDay;

    public SelectedDayDecorator(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.WHITE));//改变字体颜色
        // The Activity is needed only to load this drawable resource.
        view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.todaynew_selected_background));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        if (selectedDay != null)
            return selectedDay.equals(day);
        return false;
    }

    /**
     * Passing null clears the mark, because shouldDecorate then returns false for every day.
     */
    public void setSelectedDay(CalendarDay selectedDay) {
        this.selectedDay = selectedDay;
        CalendarDay.today();
    }
}
