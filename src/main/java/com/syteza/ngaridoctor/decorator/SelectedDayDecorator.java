package com.syteza.ngaridoctor.decorator;

import android.app.Activity;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.android.syslib.R;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.h;
import com.materialcalendarview.i;

/**
 * This matches nothing until setSelectedDay is given a non-null day.
 */
public class SelectedDayDecorator implements h {
    private Activity activity;
    private CalendarDay selectedDay;

    public SelectedDayDecorator(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void a(i view) {
        view.a(new ForegroundColorSpan(Color.WHITE));//改变字体颜色
        view.a(activity.getResources().getDrawable(R.drawable.todaynew_selected_background));
    }

    @Override
    public boolean a(CalendarDay day) {
        if (selectedDay != null)
            return selectedDay.equals(day);
        return false;
    }

    /**
     * Passing null turns the decoration off. The new day applies only when the calendar
     * redecorates.
     */
    public void setSelectedDay(CalendarDay selectedDay) {
        this.selectedDay = selectedDay;
        CalendarDay.a();
    }
}
