/*
 * Keeps three calendars, the allowed start, the allowed end and the current choice, and drives the
 * three wheels from them. Opening rebuilds the wheels from the top down. fillYears lists the years
 * of the range and calls fillMonths, which limits the months to the selected year's part of the
 * range and then calls fillDays, which does the same for days. Each wheel's listener changes one
 * field of the chosen calendar and refills only the wheels below it, keeping the day inside the
 * new month. The dialog is built once, on first open, and reused.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syteza.ngaridoctor.patient.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择弹窗：年、月、日三个滚轮，只能选 startDate 到 endDate（含）之间的日子。
 * Dates go in and come out as "yyyy-MM-dd" ("yyyy-MM-dd HH:mm" while precise time is on; the time
 * is kept from the date the picker was opened on, as there are no hour and minute wheels).
 * setSelectedDate opens the dialog on the given day (held within the range); confirming hands
 * the chosen day to the DateSelectListener and closes it, cancelling only closes it.
 */
public class CustomDatePicker {

    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final DateSelectListener listener;
    /**
     * All three start at the current moment; the constructor overwrites start and end, and
     * setSelectedDate overwrites the choice.
     */
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    private final Calendar selectedCalendar = Calendar.getInstance();
    private boolean canShowAnim = true;
    /**
     * Changes only the output pattern; the wheels never offer hours or minutes.
     */
    private boolean canShowPreciseTime = false;

    /**
     * Built on the first setSelectedDate and reused afterwards, so the wheel listeners are
     * attached only once.
     */
    private Dialog dialog;
    private DatePickerView yearView;
    private DatePickerView monthView;
    private DatePickerView dayView;

    public CustomDatePicker(Context context, DateSelectListener listener, String startDate, String endDate) {
        this.context = context;
        this.listener = listener;
        startCalendar.setTime(parse(startDate));
        endCalendar.setTime(parse(endDate));
    }

    public void setCanShowAnim(boolean canShowAnim) {
        this.canShowAnim = canShowAnim;
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        this.canShowPreciseTime = canShowPreciseTime;
    }

    /** Opens the picker on the given day. */
    public void setSelectedDate(String date) {
        selectedCalendar.setTime(parse(date));
        // A date before the range becomes the start exactly, time included. A date after it moves
        // only its year, month and day to the end's, keeping its parsed time.
        if (selectedCalendar.before(startCalendar)) {
            selectedCalendar.setTime(startCalendar.getTime());
        } else if (selectedCalendar.after(endCalendar)) {
            selectedCalendar.set(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
        }
        if (dialog == null) {
            createDialog();
        }
        // Refilled on every open so the wheels show this choice, not the one left from the
        // previous open.
        fillYears();
        if (canShowAnim) {
            dialog.getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
        } else {
            dialog.getWindow().setWindowAnimations(0);
        }
        dialog.show();
    }

    private void createDialog() {
        dialog = new Dialog(context, R.style.create_model_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.ngr_patient_dialog_custom_date_picker, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        yearView = (DatePickerView) view.findViewById(R.id.dpv_year);
        monthView = (DatePickerView) view.findViewById(R.id.dpv_month);
        dayView = (DatePickerView) view.findViewById(R.id.dpv_day);
        yearView.setIsLoop(false);
        monthView.setIsLoop(false);
        dayView.setIsLoop(false);
        yearView.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // The day is set to 1 first so changing the year cannot roll the date over. For
                // example, 2024-02-29 moved to 2023 would become 2023-03-01; here the day ends up
                // as min(29, 28) = 28.
                int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
                selectedCalendar.set(Calendar.YEAR, Integer.parseInt(text));
                selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                // The new year may narrow the allowed months, so months and then days are refilled
                // and clamped.
                fillMonths();
            }
        });
        monthView.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
                // The wheel labels run from 01 to 12, while Calendar months count from 0.
                selectedCalendar.set(Calendar.MONTH, Integer.parseInt(text) - 1);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                fillDays();
            }
        });
        dayView.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text));
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    String pattern = canShowPreciseTime ? TIME_PATTERN : DATE_PATTERN;
                    // The chosen calendar also carries the time of day kept from the opening date,
                    // which TIME_PATTERN shows.
                    listener.onDateSelected(new SimpleDateFormat(pattern, Locale.CHINA).format(selectedCalendar.getTime()));
                }
            }
        });
    }

    private void fillYears() {
        List<String> years = new ArrayList<>();
        for (int y = startCalendar.get(Calendar.YEAR); y <= endCalendar.get(Calendar.YEAR); y++) {
            years.add(String.valueOf(y));
        }
        yearView.setData(years);
        yearView.setSelected(String.valueOf(selectedCalendar.get(Calendar.YEAR)));
        fillMonths();
    }

    /** Months of the selected year that lie in the range; the selection is held within them. */
    private void fillMonths() {
        int year = selectedCalendar.get(Calendar.YEAR);
        // Example: range 2020-03-15 to 2024-06-10. For 2020 the months are 03 to 12, for 2024 they
        // are 01 to 06, and a selected August 2024 is moved to June.
        int first = year == startCalendar.get(Calendar.YEAR) ? startCalendar.get(Calendar.MONTH) : 0;
        int last = year == endCalendar.get(Calendar.YEAR) ? endCalendar.get(Calendar.MONTH) : 11;
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        // Same day-1 step as the wheel listeners, so the month clamp below cannot roll the date
        // into another month.
        selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        selectedCalendar.set(Calendar.MONTH, Math.max(first, Math.min(last, selectedCalendar.get(Calendar.MONTH))));
        selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        List<String> months = new ArrayList<>();
        for (int m = first; m <= last; m++) {
            months.add(twoDigits(m + 1));
        }
        monthView.setData(months);
        monthView.setSelected(twoDigits(selectedCalendar.get(Calendar.MONTH) + 1));
        fillDays();
    }

    /** Days of the selected month that lie in the range; the selection is held within them. */
    private void fillDays() {
        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH);
        boolean startMonth = year == startCalendar.get(Calendar.YEAR) && month == startCalendar.get(Calendar.MONTH);
        boolean endMonth = year == endCalendar.get(Calendar.YEAR) && month == endCalendar.get(Calendar.MONTH);
        // In the range's first month the days start at the start day, and in its last month they
        // stop at the end day. With the range above, March 2020 lists 15 to 31, June 2024 lists 01
        // to 10, and a selected 20 June 2024 becomes the 10th.
        int first = startMonth ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1;
        // The selected month is already clamped here, so this is the length of the month being
        // shown.
        int last = endMonth ? endCalendar.get(Calendar.DAY_OF_MONTH) : selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.max(first, Math.min(last, selectedCalendar.get(Calendar.DAY_OF_MONTH))));
        List<String> days = new ArrayList<>();
        for (int d = first; d <= last; d++) {
            days.add(twoDigits(d));
        }
        dayView.setData(days);
        dayView.setSelected(twoDigits(selectedCalendar.get(Calendar.DAY_OF_MONTH)));
    }

    private static String twoDigits(int value) {
        // Pads the number to match the wheel labels so setSelected can find the entry: 3 becomes
        // 03.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private static Date parse(String text) {
        // A text longer than the ten characters of yyyy-MM-dd is read with the time pattern, for
        // example 2024-06-10 08:30.
        String pattern = text != null && text.length() > DATE_PATTERN.length() ? TIME_PATTERN : DATE_PATTERN;
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }
}
