// Stand-in for the repackaged Material-CalendarView library (com.materialcalendarview): what a decorator may change on a day.
package com.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {
    final List<Object> spans = new ArrayList<>();
    Drawable backgroundDrawable;
    Drawable selectionDrawable;
    boolean daysDisabled;

    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }

    /**
     * Null is kept here, while the library's drawable setters throw IllegalArgumentException on
     * null.
     */
    public void setBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }

    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }
}
