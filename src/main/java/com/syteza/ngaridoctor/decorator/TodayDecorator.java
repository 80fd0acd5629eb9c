package com.syteza.ngaridoctor.decorator;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.android.syslib.R;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.h;
import com.materialcalendarview.i;

public class TodayDecorator implements h {

    private CalendarDay today;
    private Context context;

    public TodayDecorator(Context context) {
        // The day is fixed when the decorator is built. It changes only through setToday, not when
        // the date rolls over.
        today = CalendarDay.a();
        this.context = context;
    }

    @Override
    public void a(i view) {
        //改变今天的字体颜色
        view.a(new ForegroundColorSpan(context.getResources().getColor(R.color.ngr_colorPrimary)));


    }

    @Override
    public boolean a(CalendarDay day) {

        // After setToday(null) nothing matches. The argument itself is dereferenced, so a null day
        // would throw.
        if (today != null)
            return day.equals(today);
        return false;
    }

    public void setToday(CalendarDay today) {
        this.today = today;
    }


}
