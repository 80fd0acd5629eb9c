/*
 * Puts a small dot, in a fixed colour resource, under each day in a given set of calendar days.
 * The days are copied into a HashSet at construction, so later changes to the caller's collection
 * are not seen. Lookups rely on CalendarDay's equality. Every decorate call is also logged.
 */
package com.syteza.ngaridoctor.decorator;

import android.content.Context;

import com.android.syslib.R;
import com.lidroid.xutils.util.LogUtils;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.spans.DotSpan;
import com.materialcalendarview.DayViewDecorator;
import com.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * 修饰标记日期
 *
 */
public class MarkedDaysDecorator implements DayViewDecorator {

    private CalendarDay day;
    private Context context;

    private HashSet<CalendarDay> dates;

    public MarkedDaysDecorator(Context context, Collection<CalendarDay> dates, CalendarDay selectrDay) {
        this.context = context;
        // The copy keeps this decorator's set separate from the caller's collection and makes
        // contains a hash lookup.
        this.dates = new HashSet<>(dates);
        this.day = selectrDay;
    }

    public MarkedDaysDecorator(Context context, Collection<CalendarDay> dates) {
        this.context = context;
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Logs once for each decorate call the calendar makes.
        LogUtils.e("DayViewFacade");
        view.addSpan(new DotSpan(6, context.getResources().getColor(R.color.a9fb3fb)));


    }


}
