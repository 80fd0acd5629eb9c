/*
 * Colours the text of one day, captured as today when the decorator is built, with the primary
 * colour resource. setToday can move the mark, for example when a screen stays open past midnight.
 * Setting it to null stops all decoration.
 */
package com.syteza.ngaridoctor.decorator;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.android.syslib.R;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.DayViewDecorator;
import com.materialcalendarview.DayViewFacade;

public class TodayDecorator implements DayViewDecorator {

    private CalendarDay today;
    private Context context;

    public TodayDecorator(Context context) {
        // Captured once here, so the marked day does not advance by itself as the date changes.
        today = CalendarDay.today();
        this.context = context;
    }

    @Override
    public void decorate(DayViewFacade view) {
        //改变今天的字体颜色
        view.addSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.ngr_colorPrimary)));


    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

        // The null check covers setToday(null), which turns the mark off.
        if (today != null)
            return day.equals(today);
        return false;
    }

    public void setToday(CalendarDay today) {
        this.today = today;
    }


}
