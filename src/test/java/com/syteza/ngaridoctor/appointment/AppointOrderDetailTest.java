/*
 * Opens the appointment list from the home grid, taps a patient's row and checks the detail
 * request and the texts shown. Tapping 取消预约 must first check canCancelAppoint and then lead to
 * CancelReasonActivity.
 */
package com.syteza.ngaridoctor.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** Open an appointment I made from the appointment list, read its details and start cancelling it. */
public class AppointOrderDetailTest extends AppTestCase {

    @Test
    public void showsAppointmentDetails() {
        openFromHomeGrid("1");
        awaitCall("eh.appointRecord", "queryRequestAppointListWithMpiId");
        Activity detail = tapInRowWithText("赵六", R.id.layout_item);
        assertEquals(AppointOrderDetail.class, detail.getClass());
        awaitCall("eh.appointRecord", "getNewAppointRecordInfoDoctorSign");
        String sent = server.requests("eh.appointRecord", "getNewAppointRecordInfoDoctorSign").get(0).args.toString();
        // The detail request's arguments must include 201.
        assertTrue(sent, sent.contains("201"));
        assertTrue(driver.texts().toString(), driver.texts().contains("赵六"));
        assertTrue(driver.texts().toString(), driver.texts().contains("李医生"));
        // The doctor's name must sit beside its label, not just anywhere on the screen.
        assertBeside("就诊医生", "李医生");

        touchText("取消预约");
        // The cancel screen opens only after this check answers.
        awaitCall("eh.appointRecordService", "canCancelAppoint");
        assertEquals(CancelReasonActivity.class, driver.settle(2000).getClass());
    }
}
