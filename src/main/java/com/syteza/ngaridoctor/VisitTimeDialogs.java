/*
 * Asks the user to confirm a chosen visit time that falls outside normal working time, using a
 * two-button ConfirmDialog on the top activity. showVisitTimeConfirm checks both the weekend and
 * the 08:00–17:00 window and picks one of three messages. showWeekendDialog checks only the
 * weekend and names a period of the day instead of a clock time. When no dialog is shown, neither
 * callback method is called.
 */
package com.syteza.ngaridoctor;

import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import com.android.sys.component.dialog.ConfirmDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VisitTimeDialogs {

    /**
     * onReselect follows the negative button and onConfirm the positive one; each dismisses the
     * dialog first.
     */
    public interface VisitTimeCallback {
        void onReselect();

        void onConfirm();
    }

    public static void showVisitTimeConfirm(Date date, final VisitTimeCallback listener) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String startTime = "08:00";
            String endTime = "17:00";
            // The bounds and the user's time are all parsed from HH:mm alone, so they share one
            // epoch day and compare as times of day. Both ends are inclusive: 17:00 is inside and
            // 17:01 is outside. Seconds are dropped, so 17:00:45 still counts as inside.
            long workMin = sdf.parse(startTime).getTime();
            long workMax = sdf.parse(endTime).getTime();
            long userTime = sdf.parse(sdf.format(date)).getTime();
            String timeSelect = sdf.format(date);
            //判断是否是周六日
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Uses Calendar's default time zone; only Saturday and Sunday count as the weekend.
            boolean isWeekend = ((calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY));
            boolean isOffHours = userTime < workMin || userTime > workMax;

            // A weekday time inside working hours needs no confirmation, so no dialog opens.
            if (!isWeekend && !isOffHours){
                return;
            }

            Spanned message;
            // The three branches cover weekend only, off-hours only, and both; the last message
            // names the weekday and the time together.
            if(isWeekend && !isOffHours){
                message = Html.fromHtml("接诊时间<font color=\"#476df7\">" + formatDateWithWeekday(date) + "</font>是双休日(" + getWeekdayName(date) + ")，是否确认该时间段接诊？");
            }else if(!isWeekend && isOffHours){
                message = Html.fromHtml("接诊时间<font color=\"#476df7\">" + formatDateWithWeekday(date) + "</font>是工作时间（08:00-17:00）之外的" + timeSelect + "，是否确认该时间段接诊？");
            }else{
                message = Html.fromHtml("接诊时间<font color=\"#476df7\">" + formatDateWithWeekday(date) + "</font>是双休日(" + getWeekdayName(date) + ")，工作时间（08:00-17:00）之外的" + timeSelect + "，是否确认该时间段接诊？");
            }


            // Needs an activity on ActivityStack to attach the dialog to.
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ActivityStack.getTopActivity());
            builder.setTitle(Html.fromHtml("<font color=\"#000000\">就诊时间确认</font>"))
                    .setMessage(message)
                    .setNegativeButton("重新选择", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listener.onReselect();
                        }
                    }).setPositiveButton(Html.fromHtml("<font color=\"#000000\">确定</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.onConfirm();
                }
            }).create().show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示周末提示弹窗（双休日）
     */
    public static void showWeekendDialog(Date date, final VisitTimeCallback listener) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            boolean isWeekend = ((calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
                    (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY));

            // Any weekday returns at once, whatever the time.
            if (!isWeekend){
                return;
            }

            Spanned message;
            // Uses formatDateWithPeriod, so the highlighted text ends in a period word instead of
            // HH:mm.
            message = Html.fromHtml("接诊时间<font color=\"#476df7\">" + formatDateWithPeriod(date) + "</font>是双休日(" + getWeekdayName(date) + ")，是否确认该时间段接诊？");
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(ActivityStack.getTopActivity());
            builder.setTitle(Html.fromHtml("<font color=\"#000000\">就诊时间确认</font>"))
                    .setMessage(message)
                    .setNegativeButton("重新选择", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listener.onReselect();
                        }
                    }).setPositiveButton(Html.fromHtml("<font color=\"#000000\">确定</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.onConfirm();
                }
            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives MM月dd日(周六)09:30 with the month and day filled in for a Saturday at 09:30.
     */
    private static String formatDateWithWeekday(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String weekday = getWeekdayName(date);
        String dateStr = sdf.format(date);
        String timeStr = timeFormat.format(date);
        return dateStr + "(" + weekday + ")" + timeStr;
    }

    /**
     * Matches exact clock times only: 23:59 gives 晚上, 12:00 gives 上午, and every other time gives
     * 下午, so 08:00 also gives 下午.
     */
    private static String formatDateWithPeriod(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String timeStr = timeFormat.format(date);
        String period;

        if (timeStr.equals("23:59")) {
            period = "晚上";
        } else if (timeStr.equals("12:00")) {
            period = "上午";
        } else {
            period = "下午";
        }

        String weekday = getWeekdayName(date);
        String dateStr = sdf.format(date);
        return dateStr + "(" + weekday + ")" + period;
    }

    /**
     * DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 indexes the array from
     * 周日; Wednesday is 4, giving index 3, 周三.
     */
    public static String getWeekdayName(Date date) {
        String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekdays[index >= 0 ? index : 0];
    }

}
