/*
 * Books an appointment by going from the appointment list to the doctor picker, a source day and a
 * time slot, and then into the signing form. There a patient and a follow-up patient type are
 * picked before the booking is submitted. The first test answers autoFollow with one trigger so
 * its id must reach the booking body. The second test checks only the price argument of the slot
 * query.
 */
package com.syteza.ngaridoctor.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syteza.ngaridoctor.select.SelectAppointSource;
import com.syteza.ngaridoctor.select.SelectAppointSourceByDate;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Book an appointment from the appointment list: a doctor, a day
 * of the doctor's sources, a slot, then the patient.
 */
public class AppointSubmitTest extends AppTestCase {

    @Test
    public void booksSlotForPickedPatient() {
        // One follow-up trigger, id 31, makes the patient-type picker offer 术后复查.
        server.setAnswer("eh.followPlanTriggerService", "autoFollow", "{\"code\":200,\"msg\":\"\",\"body\":{"
                + "\"disPlay\":true,\"isOpen\":true,\"tipText\":\"按患者类型自动随访\",\"triggerList\":[{\"ruleString\":\"术后复查\",\"triggerId\":31}]}}");
        // The finally clears the answer so later tests do not get this trigger.
        try {
            booksSlot();
        } finally {
            server.setAnswer("eh.followPlanTriggerService", "autoFollow", null);
        }
    }

    /** The day's slots are asked for at the price of the picked source (a decimal field). */
    @Test
    public void asksForTheDaysSlotsAtItsPrice() {
        openFromHomeGrid("1");
        ((ViewGroup) driver.current().findViewById(R.id.actionbar_actionMenu_container)).getChildAt(0).performClick();
        Activity picker = driver.settle(2000);
        awaitCall("eh.operationRecords", "findDocByRequestWithIsOpen");
        // The doctor's name and title are separated by two spaces, matching the text as shown.
        tapText(picker, "王磊  副主任医师");
        driver.settle(2000);
        awaitCall("eh.appointSourceService", "searchDoctorDateSourcesWithFlag");
        tapText("普通号");
        driver.settle(2000);
        awaitCall("eh.appointSource", "queryDoctorSource");
        // The seventh argument is the picked source's price, read as a double and compared with no
        // tolerance.
        assertEquals(20, server.requests("eh.appointSource", "queryDoctorSource").get(0).args.get(6).asDouble(), 0);
    }

    /**
     * Runs the whole booking and checks each screen in turn, then the submitted body.
     */
    private void booksSlot() {
        Activity list = openFromHomeGrid("1");
        ((ViewGroup) list.findViewById(R.id.actionbar_actionMenu_container)).getChildAt(0).performClick();
        Activity picker = driver.settle(2000);
        awaitCall("eh.operationRecords", "findDocByRequestWithIsOpen");
        tapText(picker, "王磊  副主任医师");
        assertEquals(SelectAppointSource.class, driver.settle(2000).getClass());
        awaitCall("eh.appointSourceService", "searchDoctorDateSourcesWithFlag");
        tapText("普通号");
        assertEquals(SelectAppointSourceByDate.class, driver.settle(2000).getClass());
        awaitCall("eh.appointSource", "queryDoctorSource");
        tapText("08:30-09:00");
        Activity form = driver.settle(2000);
        assertEquals(AppointSigningActvity.class, form.getClass());

        // Submitting before a patient is picked must stop with a toast and send nothing.
        tapText("提交预约"); // no patient yet
        assertEquals("请选择患者", driver.lastToast());
        tapText("选择患者");
        driver.settle(2000);
        // Picking a used patient must return to the same form instance.
        assertEquals(form, pickUsedPatient("孙七"));
        ((ScrollView) form.findViewById(R.id.mRoot_view).getParent()).fullScroll(View.FOCUS_DOWN); // as a finger scrolls down
        driver.idle(300);
        touchText("选择患者类型"); // the list of patient types under the doctor's tip
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("按患者类型自动随访"));
        // Picks the trigger's item inside the latest dialog, so a same-named text elsewhere is not
        // hit.
        touch(findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "术后复查"));
        tapText("提交预约");
        awaitCall("eh.requestAppointService", "addAppointRecordNew");
        String body = server.requests("eh.requestAppointService", "addAppointRecordNew").get(0).body;
        // The body must carry the patient's mpiId, the slot's id and start time, and trigger 31
        // from the autoFollow answer.
        assertTrue(body, body.contains("mpi-sun") && body.contains("7701") && body.contains("2099-01-12 08:30:00") && body.contains("\"triggerId\":31"));
        assertEquals("预约成功", driver.lastToast());
    }
}
