/*
 * Checks the display texts DateUtils builds from server time strings and Dates, including what
 * comes back for null, empty or unparsable input. Each test feeds fixed inputs straight into the
 * static helpers and compares exact strings, Dates or counts. The only shared piece is the at
 * helper, which builds the expected Dates.
 */
package com.android.sys.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** The date texts the lists and detail screens show. */
public class DateUtilsTest {

    /**
     * Parses with the default locale and time zone, so expected Dates match DateUtils only if it
     * parses in the same zone.
     */
    private static Date at(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    @Test
    public void serverTimesBecomeChineseMonthDayTexts() throws Exception {
        // The seconds are dropped and the month and day lose their leading zeros, while the hour
        // and minute keep theirs: "09-09 08:05" becomes "9月9日 08:05".
        assertEquals("9月9日 08:05", DateUtils.formatMonthDayTime("2018-09-09 08:05:30"));
        // A time string without seconds is accepted too.
        assertEquals("11月20日 18:30", DateUtils.formatMonthDayTime("2018-11-20 18:30"));
        // Null gives an empty text rather than an exception.
        assertEquals("", DateUtils.formatMonthDayTime(null));
        assertEquals("9月9日", DateUtils.formatMonthDay("2018-09-09 08:05"));
        // The result carries the year as well as the month and day.
        assertEquals("2012年4月4日", DateUtils.formatChineseMonthDay(at("2012-04-04 10:00:00")));
        // another day than today and yesterday: month and day with the time
        assertEquals("9月9日 08:05", DateUtils.formatRelativeTime("2020-09-09 08:05:30", null));
    }

    @Test
    public void dashedFormsAndRanges() {
        // The month and day are zero-padded to two digits, so 4 becomes "04".
        assertEquals("2012-04-04", DateUtils.formatYearMonthDay(2012, 4, 4));
        assertEquals("2012-11-20", DateUtils.formatYearMonthDay(2012, 11, 20));
        // The dashed forms drop the leading zeros of the month and day but keep them in the time.
        assertEquals("9-9 08:05", DateUtils.formatMonthDayDash("2018-09-09 08:05:30"));
        assertEquals("2018-9-9 08:05", DateUtils.formatYearMonthDayDash("2018-09-09 08:05"));
        // The end is cut to its time alone and joined to the start's full text with a dash.
        assertEquals("9-9 08:05-10:30", DateUtils.formatDateRange("2018-09-09 08:05", "2018-09-09 10:30"));
        // An empty start gives an empty range text.
        assertEquals("", DateUtils.formatDateRange("", "2018-09-09 10:30"));
        assertEquals("09:05", DateUtils.formatTime("2018-09-09 09:05:00", "yyyy-MM-dd HH:mm:ss"));
        assertEquals("18:30", DateUtils.formatTime("2018-09-09 18:30:00", "yyyy-MM-dd HH:mm:ss"));
        assertEquals("2018年09月", DateUtils.convertDateFormat("2018-09-09", "yyyy-MM-dd", "yyyy年MM月"));
        // Input that does not fit the given pattern gives an empty text.
        assertEquals("", DateUtils.convertDateFormat("9/9/2018", "yyyy-MM-dd", "yyyy年MM月"));
    }

    @Test
    public void parseDateAutoPicksThePatternByLength() throws Exception {
        Date day = at("2018-05-22 00:00:00");
        // A date-only string parses to that day's midnight.
        assertEquals(day, DateUtils.parseDateAuto("2018-05-22"));
        // Surrounding spaces are trimmed, and the English month form parses to the same midnight.
        assertEquals(day, DateUtils.parseDateAuto(" May 22, 2018 "));
        assertEquals(at("2018-05-22 08:30:00"), DateUtils.parseDateAuto("2018-05-22 08:30"));
        assertEquals(at("2018-05-22 08:30:15"), DateUtils.parseDateAuto("2018-05-22 08:30:15"));
        // Slashes fit none of the accepted forms and give null.
        assertNull(DateUtils.parseDateAuto("2018/5/22"));
        assertNull(DateUtils.parseDateAuto(""));
        // An unparsable text gives 0 milliseconds rather than an exception.
        assertEquals(0L, DateUtils.toMillis("not a date"));
    }

    @Test
    public void smartDateAgeAndWeekday() throws Exception {
        assertEquals("2000年01月02日 03:04", DateUtils.formatSmartDate(at("2000-01-02 03:04:05")));
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_MONTH, -10);
        // Thirty years and ten days ago means the birthday has passed this year, so the age is 30.
        assertEquals("30", DateUtils.calculateAge(birthday.getTime()));
        // Moving the birthday 20 days later puts it ten days ahead in the year, so only 29 full
        // years have passed.
        birthday.add(Calendar.DAY_OF_MONTH, 20);
        assertEquals("29岁", DateUtils.formatAge(birthday.getTime()));
        assertEquals("", DateUtils.getAge(null));
        assertEquals("周日", DateUtils.getChineseWeekday(Calendar.SUNDAY));
        assertEquals("周六", DateUtils.getWeekDay(Calendar.SATURDAY));
        // Calendar weekdays run 1 to 7, so 8 has no name and gives an empty text.
        assertEquals("", DateUtils.getChineseWeekday(8));
        assertEquals("星期二", DateUtils.getWeekdayName(at("2018-05-22 08:00:00")));
        assertEquals(3, DateUtils.monthsBetween("2018-01", "2018-04", "yyyy-MM"));
        // From December 2018 to January 2019 is one month, counted as a positive gap even with the
        // later date first.
        assertEquals(1, DateUtils.monthsBetween("2019-01", "2018-12", "yyyy-MM"));
        // Two days and one hour count as 2, so only whole days are counted.
        assertEquals(2, DateUtils.daysBetween(at("2018-05-22 08:00:00"), at("2018-05-24 09:00:00")));
    }

    @Test
    public void monthsBetweenIsTheGapWhicheverDateComesFirst() throws Exception {
        assertEquals(3, DateUtils.monthsBetween("2018-04", "2018-01", "yyyy-MM"));
        // Twelve months from January 2018 to January 2019, plus two more to March, make 14.
        assertEquals(14, DateUtils.monthsBetween("2019-03", "2018-01", "yyyy-MM"));
    }
}
