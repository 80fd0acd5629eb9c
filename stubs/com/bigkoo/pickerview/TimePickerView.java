// Stand-in for Android-PickerView 3.2 (com.bigkoo.pickerview), not served: a time picker shown as the
// platform's date dialog and/or time dialog, as the type (year, month, day, hour, minute, second) asks;
// the chosen moment goes to the OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(java.util.Date date, View v);
    }

    private final Builder builder;

    public TimePickerView(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        final Calendar chosen = (Calendar) builder.date.clone();
        boolean[] type = builder.type;
        final boolean askDate = type[0] || type[1] || type[2];
        final boolean askTime = type[3] || type[4] || type[5];
        if (askDate) {
            DatePickerDialog dialog = new DatePickerDialog(builder.context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    chosen.set(year, month, dayOfMonth);
                    if (askTime) {
                        showTime(chosen);
                    } else {
                        deliver(chosen, view);
                    }
                }
            }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
            if (builder.startDate != null) {
                dialog.getDatePicker().setMinDate(builder.startDate.getTimeInMillis());
            }
            if (builder.endDate != null) {
                dialog.getDatePicker().setMaxDate(builder.endDate.getTimeInMillis());
            }
            if (builder.title != null) {
                dialog.setTitle(builder.title);
            }
            dialog.show();
        } else {
            showTime(chosen);
        }
    }

    private void showTime(final Calendar chosen) {
        TimePickerDialog dialog = new TimePickerDialog(builder.context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
                chosen.set(Calendar.MINUTE, minute);
                // Seconds are always reset to 0 and cannot be picked, even when type asks for
                // them, unlike the library, which offers a seconds wheel.
                chosen.set(Calendar.SECOND, 0);
                deliver(chosen, view);
            }
        }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), true);
        if (builder.title != null) {
            dialog.setTitle(builder.title);
        }
        dialog.show();
    }

    /**
     * The view reported is the platform picker widget, unlike the library, which reports the view
     * given to show(View).
     */
    private void deliver(Calendar chosen, View v) {
        if (builder.listener != null) {
            builder.listener.onTimeSelect(chosen.getTime(), v);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, false, false, false};
        private Calendar date = Calendar.getInstance();
        private Calendar startDate;
        private Calendar endDate;
        private String title;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setDate(Calendar date) {
            if (date != null) {
                this.date = date;
            }
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
