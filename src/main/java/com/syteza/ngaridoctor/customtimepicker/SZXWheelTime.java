/*
 * Builds a date-and-time picker from wheels placed side by side in the given row, and reads the
 * choice back as text and as a period of the day. setTime must run first: it builds the year
 * adapter from the current range and fills the month and day wheels that getTime and the listeners
 * read. The year and month listeners rebuild the month and day wheels so that each choice stays
 * inside the range date and the month's real length. The look setters apply one style to every
 * wheel.
 */
package com.syteza.ngaridoctor.customtimepicker;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 年月日（时分秒）加 上午/下午/晚上 时段的滚轮
 * <p/>
 * One wheel per visible field (year, month, day, hour, minute, second, as the six type flags
 * say) and, last, the period wheel (上午, 下午, 晚上). Months and days are limited to the range
 * date when one is set. Hidden fields keep the value given to setTime.
 */
public class SZXWheelTime {

    /** The period of the day: 上午, 下午, 晚上. */
    public enum SZX {
        /**
         * The constant order matches PERIOD_LABELS, so a wheel index maps straight to a constant.
         */
        MORNING, AFTERNOON, NIGHT
    }

    private static final String[] PERIOD_LABELS = {"上午", "下午", "晚上"};
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    /**
     * The row that holds the wheels; the constructor empties it before adding its own.
     */
    private final LinearLayout view;
    private final boolean[] type;
    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final WheelView wvHours;
    private final WheelView wvMinutes;
    private final WheelView wvSeconds;
    private final WheelView wvPeriod;

    /**
     * Range bounds; months and days are 1-based, and the year bounds reach the year wheel only at
     * the next setTime.
     */
    private int startYear = DEFAULT_START_YEAR;
    private int endYear = DEFAULT_END_YEAR;
    private int startMonth = 1;
    private int endMonth = 12;
    private int startDay = 1;
    private int endDay = 31;
    /**
     * The chosen year, kept here because getTime reads it directly and never from the year wheel.
     */
    private int currentYear;

    /**
     * Values given to setTime; getTime returns them for any field whose wheel is hidden.
     */
    private int hours;
    private int minutes;
    private int seconds;

    public SZXWheelTime(LinearLayout view, boolean[] type, int textSize, int periodTextSize) {
        this.view = view;
        // A missing array, or one shorter than six, shows all six fields; a longer array is kept,
        // and only its first six flags are read.
        this.type = type == null || type.length < 6 ? new boolean[]{true, true, true, true, true, true} : type;
        view.removeAllViews();
        wvYear = addWheel(textSize, this.type[0]);
        wvMonth = addWheel(textSize, this.type[1]);
        wvDay = addWheel(textSize, this.type[2]);
        wvHours = addWheel(textSize, this.type[3]);
        wvMinutes = addWheel(textSize, this.type[4]);
        wvSeconds = addWheel(textSize, this.type[5]);
        // The period wheel is shown whatever the flags say, and it uses its own text size.
        wvPeriod = addWheel(periodTextSize, true);
        wvPeriod.setAdapter(new ArrayWheelAdapter<>(Arrays.asList(PERIOD_LABELS)));
        wvPeriod.setCyclic(false);
        // These adapters start at 0, so a wheel index equals the value it shows.
        wvHours.setAdapter(new NumericWheelAdapter(0, 23));
        wvMinutes.setAdapter(new NumericWheelAdapter(0, 59));
        wvSeconds.setAdapter(new NumericWheelAdapter(0, 59));
        setLabels(null, null, null, null, null, null);

        wvYear.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The year wheel's adapter starts at startYear, so the index is an offset from it.
                currentYear = startYear + index;
                int month = selectedMonth();
                // Rebuilding the months first lets setDays use the clamped month: with a range
                // ending 2021-06-10 and month 9 selected, moving to 2021 gives months 1..6 with 6
                // selected, then days 1..10.
                setMonths(currentYear, month);
                setDays(currentYear, selectedMonth(), selectedDay());
            }
        });
        wvMonth.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The year is unchanged, so only the days are rebuilt; day 31 selected then
                // February 2021 chosen gives 28.
                setDays(currentYear, selectedMonth(), selectedDay());
            }
        });
    }

    private WheelView addWheel(int textSize, boolean visible) {
        WheelView wheel = new WheelView(view.getContext());
        wheel.setTextSize(textSize);
        wheel.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Zero width with weight 1 splits the row evenly among visible wheels; GONE wheels take no
        // space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        view.addView(wheel, params);
        return wheel;
    }

    /**
     * Includes the period wheel, unlike setCyclic.
     */
    private WheelView[] wheels() {
        return new WheelView[]{wvYear, wvMonth, wvDay, wvHours, wvMinutes, wvSeconds, wvPeriod};
    }

    // ---- range ----

    public void setStartYear(int startYear) {
        this.startYear = startYear;
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
    }

    /**
     * Limits the choice to [startDate, endDate]; either may be null for no limit on that side.
     * Months are 1-based here, as the month wheel shows them.
     */
    public void setRangeDate(Calendar startDate, Calendar endDate) {
        if (startDate != null) {
            startYear = startDate.get(Calendar.YEAR);
            // Calendar months are 0-based, so +1 gives the wheel's 1-based month.
            startMonth = startDate.get(Calendar.MONTH) + 1;
            startDay = startDate.get(Calendar.DAY_OF_MONTH);
        }
        if (endDate != null) {
            endYear = endDate.get(Calendar.YEAR);
            endMonth = endDate.get(Calendar.MONTH) + 1;
            endDay = endDate.get(Calendar.DAY_OF_MONTH);
        }
    }

    // ---- value ----

    /**
     * Shows the given time; month is 0-based as in Calendar.
     */
    public void setTime(int year, int month, int day, int h, int m, int s) {
        // Clamps into the year range; with the default range, 1850 becomes 1900.
        year = Math.max(startYear, Math.min(year, endYear));
        currentYear = year;
        hours = h;
        minutes = m;
        seconds = s;
        wvYear.setAdapter(new NumericWheelAdapter(startYear, endYear));
        wvYear.setCurrentItem(year - startYear);
        setMonths(year, month + 1);
        // Uses the clamped month from the wheel, not month + 1, so days follow what is actually
        // shown.
        setDays(year, selectedMonth(), day);
        // The index is the value itself; h, m and s are not clamped here.
        wvHours.setCurrentItem(h);
        wvMinutes.setCurrentItem(m);
        wvSeconds.setCurrentItem(s);
    }

    /**
     * Selects the period: 0 上午, 1 下午, 2 晚上.
     */
    public void setPeriod(int period) {
        // Out-of-range values are clamped: 5 selects 晚上, -1 selects 上午.
        wvPeriod.setCurrentItem(Math.max(0, Math.min(period, PERIOD_LABELS.length - 1)));
    }

    /**
     * Only the range's first and last years limit the months; years in between offer all twelve.
     */
    private int monthMin(int year) {
        return year == startYear ? startMonth : 1;
    }

    private int monthMax(int year) {
        return year == endYear ? endMonth : 12;
    }

    private void setMonths(int year, int month) {
        int min = monthMin(year);
        int max = monthMax(year);
        wvMonth.setAdapter(new NumericWheelAdapter(min, max));
        wvMonth.setCurrentItem(Math.max(min, Math.min(month, max)) - min);
    }

    private void setDays(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first and setting day 1 keeps today's fields out, so the month does not roll
        // over from a day such as the 31st.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int min = (year == startYear && month == startMonth) ? startDay : 1;
        // The month's real length, e.g. 29 for February 2024.
        int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == endYear && month == endMonth) {
            max = Math.min(max, endDay);
        }
        // When the start day lies past the last allowed day, the wheel shrinks to that last day
        // alone.
        if (min > max) {
            min = max;
        }
        wvDay.setAdapter(new NumericWheelAdapter(min, max));
        // Keeps the day that was shown if it is still allowed, otherwise the nearest bound.
        wvDay.setCurrentItem(Math.max(min, Math.min(day, max)) - min);
    }

    private int selectedMonth() {
        // Reads the value shown, not the index, because the month wheel may start above 1.
        return (Integer) wvMonth.getAdapter().getItem(wvMonth.getCurrentItem());
    }

    private int selectedDay() {
        return (Integer) wvDay.getAdapter().getItem(wvDay.getCurrentItem());
    }

    /**
     * The chosen time as "yyyy-MM-dd HH:mm:ss" (the format of WheelTime.dateFormat).
     */
    public String getTime() {
        // Hidden time fields give back the setTime values; month and day come from their wheels
        // even when hidden.
        int h = type[3] ? wvHours.getCurrentItem() : hours;
        int m = type[4] ? wvMinutes.getCurrentItem() : minutes;
        int s = type[5] ? wvSeconds.getCurrentItem() : seconds;
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", currentYear, selectedMonth(), selectedDay(), h, m, s);
    }

    /**
     * The chosen period.
     */
    public SZX getType() {
        return SZX.values()[wvPeriod.getCurrentItem()];
    }

    // ---- look ----

    /**
     * Labels after the middle item of each wheel; null gives 年 月 日 时 分 秒.
     */
    public void setLabels(String year, String month, String day, String hours, String minutes, String seconds) {
        wvYear.setLabel(year != null ? year : "年");
        wvMonth.setLabel(month != null ? month : "月");
        wvDay.setLabel(day != null ? day : "日");
        wvHours.setLabel(hours != null ? hours : "时");
        wvMinutes.setLabel(minutes != null ? minutes : "分");
        wvSeconds.setLabel(seconds != null ? seconds : "秒");
    }

    /**
     * The period wheel is left out and stays non-cyclic as the constructor set it.
     */
    public void setCyclic(boolean cyclic) {
        wvYear.setCyclic(cyclic);
        wvMonth.setCyclic(cyclic);
        wvDay.setCyclic(cyclic);
        wvHours.setCyclic(cyclic);
        wvMinutes.setCyclic(cyclic);
        wvSeconds.setCyclic(cyclic);
    }

    public void setDividerColor(int dividerColor) {
        for (WheelView wheel : wheels()) {
            wheel.setDividerColor(dividerColor);
        }
    }

    public void setDividerType(WheelView.DividerType dividerType) {
        for (WheelView wheel : wheels()) {
            wheel.setDividerType(dividerType);
        }
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        for (WheelView wheel : wheels()) {
            wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
        }
    }

    public void setTextColorCenter(int textColorCenter) {
        for (WheelView wheel : wheels()) {
            wheel.setTextColorCenter(textColorCenter);
        }
    }

    public void setTextColorOut(int textColorOut) {
        for (WheelView wheel : wheels()) {
            wheel.setTextColorOut(textColorOut);
        }
    }

    public void setCenterLabel(Boolean isCenterLabel) {
        for (WheelView wheel : wheels()) {
            wheel.isCenterLabel(isCenterLabel);
        }
    }

    /**
     * Text alignment within each wheel; 0 keeps them centred.
     */
    public void setGravity(int gravity) {
        for (WheelView wheel : wheels()) {
            wheel.setGravity(gravity == 0 ? Gravity.CENTER : gravity);
        }
    }
}
