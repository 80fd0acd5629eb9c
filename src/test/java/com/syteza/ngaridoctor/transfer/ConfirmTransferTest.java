/*
 * Tests accepting a referral sent to the doctor; each test starts from openConfirm, which logs in,
 * opens the to-do entry, touches accept on the detail screen and checks the confirm screen with
 * the place from the employment answer. The tests then cover the confirm button's checks, a resend
 * after a server refusal, a day handed back from the calendar dialog and another clinic address.
 * Visit times go through pickVisitTime and the app's date and time picker dialogs.
 */
package com.syteza.ngaridoctor.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Accept a referral sent to me, from the home to-do list: the clinic place, a visit time and a message. */
public class ConfirmTransferTest extends AppTestCase {

    private Activity openConfirm() {
        Activity home = logInAsDoctor();
        awaitCall("eh.pendingTaskService", "findPendingTask");
        tapText(home, "李华");
        assertEquals(TransferDetailActivity.class, driver.settle(2000).getClass());
        awaitCall("ts.transfer", "getTransferAndAppointByIdNew");

        touchText("接受");
        awaitCall("ts.transferReviewService", "canReceiveTransfer");
        Activity confirm = driver.settle(2000);
        assertEquals(ConfirmTransferActivity.class, confirm.getClass());
        awaitCall("eh.employment", "getUnEmptyEmployment");
        assertTrue(driver.texts().toString(), driver.texts().contains("示范市第一人民医院门诊楼3楼心内科"));
        return confirm;
    }

    @Test
    public void acceptsWithVisitTimeAndPlace() {
        Activity confirm = openConfirm();

        // With no visit time, confirming shows a dialog instead of sending; it is dismissed before
        // the steps that follow.
        tapText("确认"); // no visit time yet
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("请设置就诊时间"));
        ShadowDialog.getLatestDialog().dismiss();

        // A day a week ahead, moved past Saturday and Sunday: if it falls on a Saturday it becomes
        // the Monday two days later.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 7);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DATE, 1);
        }
        pickVisitTime(confirm, day, 9, 30);
        ((EditText) confirm.findViewById(R.id.edtpatientcondition)).setText("请带既往病历");
        tapText("确认");
        awaitCall("ts.transfer", "confirmTransferAddExc");
        String body = server.requests("ts.transfer", "confirmTransferAddExc").get(0).body;
        // %tF prints the day as year-month-day, so the body must hold that day with 09:30, the
        // place and the typed message.
        String date = String.format("%tF 09:30", day);
        assertTrue(body, body.contains(date) && body.contains("门诊楼3楼心内科") && body.contains("请带既往病历"));
        assertEquals("确认转诊", driver.lastToast());
    }

    /** A confirmation the server refuses is sent again with the visit time picked after it (a refused pick aside). */
    @Test
    public void resendsWithTheNewVisitTimeAfterARefusal() {
        Activity confirm = openConfirm();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 7);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DATE, 1);
        }
        pickVisitTime(confirm, day, 9, 30);
        ((EditText) confirm.findViewById(R.id.edtpatientcondition)).setText("请带既往病历");
        server.setAnswer("ts.transfer", "confirmTransferAddExc", "{\"code\":609,\"msg\":\"该时段已约满\",\"body\":null}");
        try {
            tapText("确认");
            awaitCall("ts.transfer", "confirmTransferAddExc");
            assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("该时段已约满"));
            ShadowDialog.getLatestDialog().dismiss();
        } finally {
            server.setAnswer("ts.transfer", "confirmTransferAddExc", null);
        }

        pickVisitTime(confirm, day, 14, 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The past day is turned down with a dialog and must leave the earlier 14:00 pick in
        // place, as the second request's body shows.
        pickVisitTime(confirm, yesterday, 9, 30); // refused: not in the future
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains(confirm.getString(R.string.ngr_appoint_zhuanzhen_jiuzhentimemaxnowtime)));
        ShadowDialog.getLatestDialog().dismiss();
        tapText("确认");
        // Waits for two answered requests; get(1) is the resend after the refused first.
        awaitCalls("ts.transfer", "confirmTransferAddExc", 2);
        String body = server.requests("ts.transfer", "confirmTransferAddExc").get(1).body;
        assertTrue(body, body.contains(String.format("%tF 14:00", day)));
        assertEquals("确认转诊", driver.lastToast());
    }

    /** The referral's calendar dialog, shown by the clinic page, hands the day tapped in it to the visit time. */
    @Test
    public void takesTheVisitDayFromTheCalendar() {
        Activity confirm = openConfirm();
        android.support.v4.app.Fragment clinic = ((android.support.v4.app.FragmentActivity) confirm).getSupportFragmentManager().findFragmentById(R.id.id_content);
        assertEquals(ConfirmClinicTransferFragment.class, clinic.getClass());
        new CalendarFragment().show(clinic.getChildFragmentManager(), "calendar");
        driver.idle(300);
        android.app.Dialog calendar = ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Grid cells count from 0 in Sunday-first rows of seven, and the first of the month sits
        // at its weekday minus SUNDAY, so day d is that offset plus d minus 1 and offset plus
        // today is tomorrow. A month starting on Wednesday gives offset 3; on the 10th, tile 13 is
        // row 1, column 6, the 11th.
        int tile = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + today.get(Calendar.DAY_OF_MONTH); // tomorrow in the month's grid
        android.view.ViewGroup grid = (android.view.ViewGroup) ((android.view.ViewGroup) calendar.findViewById(R.id.calendarView)).getChildAt(2);
        ((android.view.ViewGroup) grid.getChildAt(tile / 7)).getChildAt(tile % 7).performClick();
        calendar.findViewById(R.id.tv_confirm).performClick();
        driver.idle(300);
        assertFalse(calendar.isShowing());
        today.add(Calendar.DATE, 1);
        // The day taken from the calendar shows in the visit field with a time of 00:00.
        assertEquals(String.format("%tF 00:00", today), ((android.widget.TextView) confirm.findViewById(R.id.tv_time)).getText().toString());
    }

    /**
     * The time row opens a date picker, and a time picker appears only after the date's positive
     * button, so each getLatestDialog call gets the dialog of its step.
     */
    private void pickVisitTime(Activity confirm, Calendar day, int hour, int minute) {
        confirm.findViewById(R.id.lltime).performClick();
        driver.idle(300);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle(300);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle(300);
    }

    /** The clinic address of the confirmation is picked from the doctor's workplaces (/select/clinicaddress). */
    @Test
    public void picksAnotherClinicAddress() {
        Activity confirm = openConfirm();
        tapText("就诊地点：");
        assertEquals(com.syteza.ngaridoctor.select.SelectClinicAddressActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.employment", "findEmploymentList");
        tapText("门诊楼5楼专家诊室");
        // Picking a workplace returns to the same confirm screen, which then shows the new place
        // after the hospital name, and its fee.
        assertEquals(confirm, driver.settle(2000));
        assertTrue(driver.texts().toString(), driver.texts().contains("示范市第一人民医院门诊楼5楼专家诊室"));
        assertTrue(driver.texts().toString(), driver.texts().contains("¥50"));
    }
}
