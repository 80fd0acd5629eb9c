/*
 * Static helpers that turn date text, Date, Calendar and millisecond values into one another and
 * build Chinese display labels such as "5月3日", "昨天08:05" or "2小时前". Most methods build a new
 * SimpleDateFormat per call in the default locale and time zone and delegate to formatWithPattern.
 * The String-taking wrappers near the end route through parseDateAuto, which picks a pattern from
 * the trimmed text length. The only shared state is the two weekday name arrays and one shared
 * formatter used by formatTimestamp, and no method has to be called before another.
 */
package com.android.sys.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class DateUtils {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so the order must start with Sunday at index 0
     * and end with Saturday at index 6.
     */
    public static final String[] weekdayNames = { "星期日", "星期一", "星期二", "星期三",
            "星期四", "星期五", "星期六" };
    public static final String[] weekdayShortNames = { "周日", "周一", "周二", "周三",
            "周四", "周五", "周六" };

    /**
     * One formatter instance shared by every call to formatTimestamp, in the default locale and
     * time zone.
     */
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Tag under which parseDateWithPattern logs parse failures.
     */
    private static String logTag = "DateTimeHelper";

    public static String getCurrentDateTime() {
        return (String) android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance());
    }

    public static String getCurrentDate() {
        return formatCalendarDate(Calendar.getInstance());
    }

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return getYear(calendar);
    }

    public static int getYear(Calendar ca) {
        return ca.get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        Calendar ca = getCalendar();
        return getMonth(ca);
    }

    /**
     * Calendar.MONTH is zero-based, so January gives 0 and December gives 11.
     */
    public static int getMonth(Calendar ca) {
        return ca.get(Calendar.MONTH);
    }

    public static String formatDate(Date date) {
        return (String) android.text.format.DateFormat.format("yyyy-MM-dd", date);
    }

    public static String formatDateWithPattern(Date date, CharSequence pattern) {
        return (String) android.text.format.DateFormat.format(pattern, date);
    }

    public static String formatCalendarDate(Calendar ca) {
        return (String) android.text.format.DateFormat.format("yyyy-MM-dd", ca);
    }

    /**
     * Picks the shortest label that still identifies the date. A different year gives the full
     * "yyyy年MM月dd日 HH:mm", the same year but another day gives "MM月dd日", and today gives only
     * "HH:mm". Comparing DAY_OF_YEAR alone is enough because the years already matched.
     */
    public static String formatSmartDate(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTime(date);

        int curYear = today.get(Calendar.YEAR);
        int dateTimeYear = dateTime.get(Calendar.YEAR);
        if (dateTimeYear != curYear)
            return formatWithPattern(date, "yyyy年MM月dd日 HH:mm");

        int curDay = today.get(Calendar.DAY_OF_YEAR);
        int dateTimeDay = dateTime.get(Calendar.DAY_OF_YEAR);
        if (curDay != dateTimeDay)
            return formatWithPattern(date, "MM月dd日");

        return formatWithPattern(date, "HH:mm");
    }

    /**
     * 中文的月日，如：2012年04月04日--》2012年4月4日
     *
     * @param date
     * @return
     */
    public static String formatChineseMonthDay(Date date) {
        try {
            // 2012年04月04日
            String fullDate = formatWithPattern(date, "yyyy年MM月dd日");
            // 04月04
            String shortDate = fullDate.substring(5, 10);

            String month = shortDate.substring(0, 2);
            String day = shortDate.substring(3, 5);

            // Drops a leading zero so "04" becomes "4", while "12" is kept whole.
            if (month.substring(0, 1).equals("0"))
                month = month.substring(1, 2);
            else
                month = month.substring(0, 2);
            if (day.substring(0, 1).equals("0"))
                day = day.substring(1, 2);
            else
                day = day.substring(0, 2);

            return fullDate.substring(0, 5) + month + "月" + day + "日";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Date parseDate(String date) {
        return parseDateWithPattern(date, "yyyy-MM-dd");
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * 将日期字符串转化为Date
     *
     * @param strDate
     * @return
     */
    public static Date parseDateWithPattern(String strDate, String pattern) {
        try {

            // A null or empty date string skips parsing and ends in the null return below.
            if (strDate != null && !strDate.isEmpty()) {
                if (pattern == null || pattern.isEmpty()) {
                    pattern = "yyyy-MM-dd"; // 默认为yyyy-MM-dd格式
                }
                // SimpleDateFormat.parse reads from the start of the text, so text matching the
                // pattern at its start parses even if more characters follow.
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                return sdf.parse(strDate);
            }
        } catch (ParseException e) {
            Log.e(logTag, "Exception getDate date:" + strDate, e);
        } catch (Exception e) {
            Log.e(logTag, "Exception getDate date:" + strDate, e);
        }
        return null;
    }

    /**
     * @param year
     * @param month
     * @param day
     * @return yyyy-mm-dd
     */
    public static String formatYearMonthDay(int year, int month, int day) {
        // Pads month and day to two digits, so (2018, 5, 3) gives "2018-05-03". The month is
        // written exactly as given, so a zero-based Calendar.MONTH value needs one added first.
        String date = "";
        date = year + "-";
        if (10 > month)
            date += "0" + month;
        else
            date += month;

        date += "-";
        if (10 > day)
            date += "0" + day;
        else
            date += day;

        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertDateFormat(String dateString,
                                           String srcPattern, String dstPattern) {
        SimpleDateFormat srcFormatter = new SimpleDateFormat(srcPattern);

        try {
            return formatWithPattern(srcFormatter.parse(dateString),
                    dstPattern);
        } catch (ParseException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String formatWithPattern(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDateAuto(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        date = date.trim();
        int length = date.length();
        String pattern;
        try {
            // The trimmed length chooses the pattern: 10 for "2018-05-22", 12 for "May 22, 2018",
            // 16 for "2018-05-22 08:05" and 19 for "2018-05-22 08:05:30". Any other length, or
            // text that fails to parse, returns null.
            switch (length) {
                case 10:
                    pattern = "yyyy-MM-dd";
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                    return sdf.parse(date);
                case 12:// 如 May 22, 2018
                    pattern = "MMM dd, yyyy";
                    // English month names are needed for "May"-style text whatever the device
                    // locale is.
                    SimpleDateFormat sdf12 = new SimpleDateFormat(pattern, Locale.ENGLISH);
                    return sdf12.parse(date);
                case 16:
                    pattern = "yyyy-MM-dd HH:mm";
                    SimpleDateFormat sdf16 = new SimpleDateFormat(pattern);
                    return sdf16.parse(date);
                case 19:
                    pattern = "yyyy-MM-dd HH:mm:ss";
                    SimpleDateFormat sdf19 = new SimpleDateFormat(pattern);
                    return sdf19.parse(date);
            }
        } catch (ParseException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String formatRelativeTime(String date, String format) {

        String targetFormat = "yyyy-MM-dd HH:mm";

        // Cutting three characters drops ":ss" from "yyyy-MM-dd HH:mm:ss", so that minute
        // precision is what gets parsed and compared.
        if (date.length() >= 19) {
            date = date.substring(0, date.length() - 3);
        }

        SimpleDateFormat sdf = new SimpleDateFormat(targetFormat);

        Date tempDate = null;
        try {
            // The input is expected to start with a "yyyy-MM-dd" layout, because the day is also
            // read by position from the raw text further down.
            tempDate = sdf.parse(date);
        } catch (ParseException e) {
            return null;
        }

        if (tempDate == null) {
            return "";
        }

        String dateTime = "";
        String sysTime = "";

        Calendar calendar = Calendar.getInstance();
        sysTime = sdf.format(calendar.getTime());

        dateTime = sdf.format(tempDate);

        // 某一天的某时某分
        String originDateStr = dateTime.substring(dateTime.length() - 5,
                dateTime.length());

        // The first ten characters of both strings are "yyyy-MM-dd", so equal prefixes mean the
        // same calendar day.
        String sysDate = sysTime.substring(0, 10);
        String originDate = dateTime.substring(0, 10);

        // On the same calendar day this gives whole hours elapsed; under one hour it gives
        // minutes, at least 1. Examples: 12:10 against 10:00 gives "2小时前", and 10:30 against 10:00
        // gives "30分钟前". A time later today also shows "1分钟前".
        if (sysDate.equals(originDate)) {
            long time = (calendar.getTimeInMillis() - tempDate.getTime()) / (60 * 60 * 1000);
            if (time <= 0) {
                long min = (calendar.getTimeInMillis() - tempDate.getTime()) / (60 * 1000);
                long val = Math.max(min, 1L);
                return val + "分钟前";
            }
            return time + "小时前";
        }

        // 当前日的日期
        Double todayDate = (double) calendar.getTimeInMillis() / (3600 * 24 * 1000);
        Double targetDate = (double) tempDate.getTime() / (3600 * 24 * 1000);

        String sysDateTime = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date());
        int sysDay = Integer.parseInt(sysDateTime.substring(
                sysDateTime.length() - 2, sysDateTime.length()));
        // The day of month is taken straight from the input text at positions 8..10. For
        // "2018-09-09 08:05" this gives 9.
        int originDay = Integer.parseInt(date.substring(8, 10));

        int dayDiff = (int) (todayDate * 1 - targetDate * 1);
        if (dayDiff < 2) {
            int old = sysDay - originDay;
            // "昨天" is used only when the day-of-month numbers differ by exactly one. A step back
            // across a month start, such as 1 against 31, falls through to the month-day form.
            if (old == 1) {
                return "昨天" + originDateStr;
            }
        }

        // 月日的格式 如 9月9日
        String originTime = dateTime.substring(5, dateTime.length());
        String month = originTime.substring(0, 5);
        String monthStr = month.substring(0, 2);
        String dayStr = month.substring(3, 5);

        String realMonth = monthStr.substring(0, 1).equals("0") ? monthStr
                .substring(1, 2) : monthStr.substring(0, 2);

        String realDay = dayStr.substring(0, 1).equals("0") ? dayStr.substring(
                1, 2) : dayStr.substring(0, 2);

        String resultData = realMonth + "月" + realDay + "日";

        String timeStr = originTime.substring(originTime.length() - 6,
                originTime.length());

        return resultData + timeStr;
    }

    public static String formatMonthDay(String timeStr) {
        // Text longer than 12 characters is treated as starting with "yyyy-MM-dd", so "2018-05-03
        // 08:05" gives "5月3日". Shorter text is returned unchanged.
        if (timeStr.length() > 12) {
            String month = timeStr.substring(5, 7);
            String day = timeStr.substring(8, 10);

            return Integer.parseInt(month) + "月" + Integer.parseInt(day) + "日";
        } else {
            return timeStr;
        }
    }

    public static String formatMonthDayTime(String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            return "";
        }
        String formatTime = "";
        try {
            String targetFormat = "yyyy-MM-dd HH:mm";
            if (timeStr.length() >= 19) {
                timeStr = timeStr.substring(0, timeStr.length() - 3);
            }
            formatTime = timeStr;
            SimpleDateFormat sdf = new SimpleDateFormat(targetFormat);
            // The parse result is unused. It only throws on malformed text, and in that case the
            // catch leaves formatTime as the trimmed input rather than the reformatted label.
            sdf.parse(timeStr);
            formatTime = timeStr.substring(5, timeStr.length());
            String month = formatTime.substring(0, 5);
            String monthStr = month.substring(0, 2);
            String dayStr = month.substring(3, 5);

            String realMonth = monthStr.substring(0, 1).equals("0") ? monthStr
                    .substring(1, 2) : monthStr.substring(0, 2);

            String realDay = dayStr.substring(0, 1).equals("0") ? dayStr
                    .substring(1, 2) : dayStr.substring(0, 2);

            // For "2018-05-03 08:05:00" the result is "5月3日" plus " 08:05", that is "5月3日 08:05".
            String resultData = realMonth + "月" + realDay + "日";

            String timeData = formatTime.substring(formatTime.length() - 6,
                    formatTime.length());

            formatTime = resultData + timeData;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatTime;
    }

    /**
     * Joins the formatted start with only the time of the formatted end. For example, "2018-05-03
     * 08:00" and "2018-05-03 10:30" give "5-3 08:00-10:30", so the end date itself is never shown.
     */
    public static String formatDateRange(String startTime, String endTime) {
        if (StringUtils.isEmpty(startTime) || StringUtils.isEmpty(endTime)) {
            return "";
        }


        startTime = formatMonthDayDash(startTime);
        endTime = formatMonthDayDash(endTime);

        // The last five characters of a formatted end are its "HH:mm".
        return startTime + "-" + endTime.substring(endTime.length() - 5);


    }

    /**
     * Same steps as formatMonthDayTime, but joins month and day with "-", so "2018-05-03 08:05"
     * gives "5-3 08:05". Text that fails to parse comes back trimmed but otherwise unchanged.
     */
    public static String formatMonthDayDash(String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            return "";
        }
        String formatTime = "";
        try {
            String targetFormat = "yyyy-MM-dd HH:mm";
            if (timeStr.length() >= 19) {
                timeStr = timeStr.substring(0, timeStr.length() - 3);
            }
            formatTime = timeStr;
            SimpleDateFormat sdf = new SimpleDateFormat(targetFormat);
            sdf.parse(timeStr);
            formatTime = timeStr.substring(5, timeStr.length());
            String month = formatTime.substring(0, 5);
            String monthStr = month.substring(0, 2);
            String dayStr = month.substring(3, 5);

            String realMonth = monthStr.substring(0, 1).equals("0") ? monthStr
                    .substring(1, 2) : monthStr.substring(0, 2);

            String realDay = dayStr.substring(0, 1).equals("0") ? dayStr
                    .substring(1, 2) : dayStr.substring(0, 2);

            String resultData = realMonth + "-" + realDay;

            String timeData = formatTime.substring(formatTime.length() - 6,
                    formatTime.length());

            formatTime = resultData + timeData;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatTime;
    }

    public static String formatYearMonthDayDash(String timeStr) {
        if (StringUtils.isEmpty(timeStr)) {
            return "";
        }
        String formatTime = "";
        try {
            String targetFormat = "yyyy-MM-dd HH:mm";
            if (timeStr.length() >= 19) {
                timeStr = timeStr.substring(0, timeStr.length() - 3);
            }
            formatTime = timeStr;
            SimpleDateFormat sdf = new SimpleDateFormat(targetFormat);
            sdf.parse(timeStr);
            // Keeps "2018-" including its dash, so the result reads "2018-5-3 08:05".
            String yearStr = timeStr.substring(0, 5);
            formatTime = timeStr.substring(5, timeStr.length());
            String month = formatTime.substring(0, 5);
            String monthStr = month.substring(0, 2);
            String dayStr = month.substring(3, 5);

            String realMonth = monthStr.substring(0, 1).equals("0") ? monthStr
                    .substring(1, 2) : monthStr.substring(0, 2);

            String realDay = dayStr.substring(0, 1).equals("0") ? dayStr
                    .substring(1, 2) : dayStr.substring(0, 2);

            String resultData = yearStr + realMonth + "-" + realDay;

            String timeData = formatTime.substring(formatTime.length() - 6,
                    formatTime.length());

            formatTime = resultData + timeData;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return formatTime;
    }

    public static String formatTime(String date, String format) {
        try {
            if (StringUtils.isEmpty(date)) {
                return "";
            }

            // The text is parsed with the caller's pattern, and only the local hour and minute are
            // kept. For example, "2018-05-03 8:05" with "yyyy-MM-dd H:mm" gives "08:05", and any
            // failure gives "".
            SimpleDateFormat sdf = new SimpleDateFormat(format);

            Date d = sdf.parse(date);

            int hour = d.getHours();
            int min = d.getMinutes();
            StringBuffer sb = new StringBuffer();

            sb.append(hour < 10 ? "0" + hour : hour).append(":")
                    .append(min < 10 ? "0" + min : min);
            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Compares whole calendar days, ignoring the time of day. It returns true when me's year is
     * later, or when the years match and me's day of year is the same or later, so two times on
     * the same day give true.
     */
    public static boolean isOnOrAfterDay(Calendar me, Calendar calendar) {
        int year = me.get(Calendar.YEAR);
        int calYear = calendar.get(Calendar.YEAR);
        int day = me.get(Calendar.DAY_OF_YEAR);
        int calDay = calendar.get(Calendar.DAY_OF_YEAR);

        return (year > calYear) || (year == calYear && day >= calDay);
    }


    /**
     * 获取几个月后的日历
     *
     * @param n 如-3：三个月前；4：四个月后
     * @return
     */
    public static Calendar getCalendarOffsetMonths(int n) {
        return addMonths(Calendar.getInstance(), n);
    }

    /**
     * Changes the Calendar passed in and returns that same object, so the caller's instance is
     * altered. Calendar.add keeps the day within the new month, so Jan 31 plus one month lands on
     * the last day of February.
     */
    public static Calendar addMonths(Calendar from, int n) {
        from.add(Calendar.MONTH, n);
        return from;
    }

    /**
     * 获取几天后的日期
     *
     * @param days 天数，-1代表前一天，1代表后一天
     * @return
     */
    public static String formatDayOffset(int days) {
        try {
            // "M月d日" has no zero padding, so with today on May 3 an offset of -1 gives "5月2日".
            SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return sdf.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }


    /**
     * 获取几天后的时间
     *
     * @param days 天数，-1代表前一天，1代表后一天
     * @return
     */
    public static Date getDateOffsetDays(int days) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, days);

            return calendar.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 某个日期再过几天的日期
     *
     * @param date
     * @param days
     * @return
     */
    public static Date addDays(Date date, int days) {
        // Any exception from setting or shifting the date makes the method return null.
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, days);

            return calendar.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 日期月份的差值（相差月份数）
     *
     * @param date1
     * @param date2
     * @param format
     * @return
     * @throws ParseException
     */
    public static int monthsBetween(String date1, String date2, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar bef = Calendar.getInstance();
        Calendar aft = Calendar.getInstance();
        bef.setTime(sdf.parse(date1));
        aft.setTime(sdf.parse(date2));
        // Counts months from the year and month fields only, ignoring days. For example, 2018-03
        // to 2019-01 gives 1 * 12 + (0 - 2) = 10.
        int result = aft.get(Calendar.YEAR) - bef.get(Calendar.YEAR);
        int month = (aft.get(Calendar.MONTH) - bef.get(Calendar.MONTH));
        if (result * 12 + month < 0) {
            // When date2 falls before date1 the result is still the positive month gap. For date1
            // 2019-01 and date2 2018-12 this gives 12 + 0 - 11 = 1.
            return -result * 12 + bef.get(Calendar.MONTH) - aft.get(Calendar.MONTH);
        }
        return result * 12 + month;
    }

    /**
     * 日期分割相差的天数
     *
     * @param date1
     * @param date2
     * @return
     * @throws ParseException
     */
    public static int daysBetween(Date date1, Date date2) throws ParseException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        long time1 = cal.getTimeInMillis();
        cal.setTime(date2);
        long time2 = cal.getTimeInMillis();
        // Counts whole 24-hour spans, truncated toward zero and negative when date2 is earlier, so
        // a gap of 36 hours gives 1. Integer.parseInt throws NumberFormatException if the count is
        // outside the int range.
        long day = (time2 - time1) / (24 * 60 * 60 * 1000);
        return Integer.parseInt(String.valueOf(day));
    }

    /**
     * 字符串转日期后日期分割相差的天数
     *
     * @param date1
     * @param date2
     * @return
     * @throws ParseException
     */
    public static int daysBetweenStrings(String date1, String date2, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdf.parse(date1));
        long time1 = cal.getTimeInMillis();
        cal.setTime(sdf.parse(date2));
        long time2 = cal.getTimeInMillis();
        // Same day count as daysBetween, applied after parsing both strings with the one pattern.
        // A ParseException propagates to the caller.
        long day = (time2 - time1) / (24 * 60 * 60 * 1000);
        return Integer.parseInt(String.valueOf(day));
    }

    public static Date getEndOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum gives the length of the current month, for example 28 or 29 for
        // February. The milliseconds are left as they were at the moment the Calendar was created.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }

    public static Date getStartOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /**
     * 获取 monthsAgo 前月份的第一天
     *
     * @param monthsAgo
     * @return
     */
    public static Date getStartOfMonthsAgo(int monthsAgo) {
        Calendar calendar = Calendar.getInstance();
        // Shifts back whole months, then goes to day 1 at 00:00:00. For example, with monthsAgo 2
        // in May the result is March 1. The milliseconds keep the current value.
        calendar.add(Calendar.MONTH, -monthsAgo);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /**
     * 获取几个月前的月份最后一天
     *
     * @param monthsAgo
     * @return
     */
    public static Date getEndOfMonthsAgo(int monthsAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -monthsAgo);
        // Calendar is lenient by default, so day 0 resolves to the last day of the month before
        // the shifted month.
        calendar.set(Calendar.DATE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }

    public static String calculateAge(Date birthday) {
        if (birthday == null) {
            return "";
        }
        Calendar curr = Calendar.getInstance();
        int currentMonth = curr.get(Calendar.YEAR);
        // Encodes month and day as one number for comparison, with the month zero-based. For
        // example, May 3 gives 4 * 100 + 3 = 403, and this always orders correctly because a day
        // is never above 31.
        int currentDay = curr.get(Calendar.MONTH) * 100 + curr.get(Calendar.DAY_OF_MONTH);
        curr.setTime(birthday);
        int birthMonth = curr.get(Calendar.YEAR);
        int birthDay = curr.get(Calendar.MONTH) * 100 + curr.get(Calendar.DAY_OF_MONTH);

        int age = currentMonth - birthMonth;
        // Age drops by one when today's month and day come before the birthday's.
        if(currentDay < birthDay) {
            age--;
        }
        //年龄为负数时直接返回0
        if (age < 0) {
            age = 0;
        }
        return "" + age;
    }

    /**
     * 返回日期的标准星期，若为空则为当前日期<br>
     * 如：星期日
     *
     * @param date
     * @return
     */
    public static String getWeekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives an array
        // index from 0 to 6. A null date uses today.
        int dayth = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayth < 0) {
            dayth = 0;
        }
        return weekdayNames[dayth];
    }

    /**
     * 返回日期的短周期，若为空则为当前日期<br>
     * 如：周日
     *
     * @param date
     * @return
     */
    public static String getShortWeekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        int dayth = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayth < 0) {
            dayth = 0;
        }
        return weekdayShortNames[dayth];
    }

    public static String formatTimestamp(long timestamp) {
        Long timestampLong = new Long(timestamp);
        // The boxed Long is accepted because DateFormat.format(Object) also takes a Number, which
        // it reads as epoch milliseconds.
        return dateTimeFormat.format(timestampLong);
    }

    /**
     * 获取当前Unix时间戳，单位是秒
     *
     * @return
     */
    public static long getCurrentTimeSeconds() {
        return toUnixSeconds(new Date());
    }

    /**
     * 将Date转为Unix时间戳，单位是秒
     *
     * @return 单位是秒
     */
    public static long toUnixSeconds(Date date) {
    // Integer division drops the milliseconds, so 1500 ms gives 1 second.
    return date.getTime() / 1000;
    }

    public static long parseTimeMillis(String time){
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Starts as the current time, so text that fails to parse yields now instead of an error.
        Date date = new Date();
        try {
            date = sdf.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * 获取时间戳
     * @return
     */
    public static long getTimeMillis(int year,int month,int date){
        Calendar ca= Calendar.getInstance();
        // The month is zero-based, as Calendar.set expects, and the hour, minute and second stay
        // at the current time. For example, (2018, 4, 3) gives May 3, 2018 at the present time of
        // day.
        ca.set(year,month,date);
        Date time = new Date();
        try {
            time = ca.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time.getTime();
    }

    //精确到分的时间戳
    public static long parseMillisMinute(String time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Stays 0 when the text does not match "yyyy-MM-dd HH:mm".
        long a=0;
        try {
            a = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return a;
    }

    //将星期序号（1为周日）转为周几
    public static String getChineseWeekday(int dayWeek){
        String day =  "";
        // Any number outside 1..7 leaves the result as "".
        switch (dayWeek) {
            case 1:
                day = "周日";
                break;
            case 2:
                day = "周一";
                break;
            case 3:
                day = "周二";
                break;
            case 4:
                day = "周三";
                break;
            case 5:
                day = "周四";
                break;
            case 6:
                day = "周五";
                break;
            case 7:
                day = "周六";
                break;
        }
        return day;
    }

    /** The date in the given pattern; "" for null. */
    public static String format(Date date, String pattern) {
        return date == null ? "" : formatWithPattern(date, pattern);
    }

    /** Re-formats a date text (any form parseDateAuto reads) in pattern; "" if it does not parse. */
    public static String formatDate(String date, String pattern) {
        Date d = parseDateAuto(date);
        // A null pattern falls back to "yyyy-MM-dd", so "2018-05-03 08:05" gives "2018-05-03".
        return d == null ? "" : formatWithPattern(d, pattern == null ? "yyyy-MM-dd" : pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : formatWithPattern(date, pattern == null ? "yyyy-MM-dd" : pattern);
    }

    /** As formatDate; a null pattern means "yyyy-MM-dd HH:mm". */
    public static String formatDateTime(String date, String pattern) {
        Date d = parseDateAuto(date);
        return d == null ? "" : formatWithPattern(d, pattern == null ? "yyyy-MM-dd HH:mm" : pattern);
    }

    public static String formatDateTime(Date date, String pattern) {
        return date == null ? "" : formatWithPattern(date, pattern == null ? "yyyy-MM-dd HH:mm" : pattern);
    }

    public static String formatDateString(String date, String pattern) {
        return formatDateTime(date, pattern);
    }

    public static String formatDateString(Date date, String pattern) {
        return formatDateTime(date, pattern);
    }

    /** Whole years from date until today, as text ("" for null). */
    public static String getYearsSince(Date date) {
        return calculateAge(date);
    }

    /** Age in whole years for a birthday, as text ("" for null). */
    public static String getAge(Date birthday) {
        return calculateAge(birthday);
    }

    /** Age with its unit, e.g. "35岁" ("" for null). */
    public static String formatAge(Date birthday) {
        String age = calculateAge(birthday);
        // An empty result, which only comes from a null birthday, is passed through without the
        // "岁" unit.
        return age.length() == 0 ? "" : age + "岁";
    }

    /** Weekday name for a Calendar.DAY_OF_WEEK number (1 is Sunday): "周日" ... "周六". */
    public static String getWeekDay(int dayOfWeek) {
        return getChineseWeekday(dayOfWeek);
    }

    /** Reads a date text in any form parseDateAuto knows; null if it does not parse. */
    public static Date parse(String date) {
        return parseDateAuto(date);
    }

    /**
     * Same result as parse: null for empty text, unknown lengths or failed parses.
     */
    public static Date toDate(String date) {
        return parseDateAuto(date);
    }

    /** Milliseconds of a date text, or 0 if it does not parse. */
    public static long toMillis(String date) {
        Date d = parseDateAuto(date);
        return d == null ? 0L : d.getTime();
    }

    /** As getWeekdayName(Date), for a date text that parseDateAuto reads. */
    public static String getWeekdayName(String date) {
        return getWeekdayName(parseDateAuto(date));
    }

    /** As getShortWeekdayName(Date), for a date text that parseDateAuto reads. */
    public static String getShortWeekdayName(String date) {
        return getShortWeekdayName(parseDateAuto(date));
    }

    /** As formatChineseMonthDay(Date), for a date text that parseDateAuto reads. */
    public static String formatChineseMonthDay(String date) {
        return formatChineseMonthDay(parseDateAuto(date));
    }
}
