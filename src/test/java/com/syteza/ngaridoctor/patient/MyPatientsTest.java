/*
 * Drives the my-patients shortcut of the patient tab against a fake server, and checks both the
 * screens reached and the arguments each server call carried. Each test starts from
 * openPatientShortcut, which logs in and clears the tab's guide pages. It then waits for
 * getLabelGroup before touching the list, because the group rows are built from that reply.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.android.sys.component.LoadingDialog;
import com.syteza.ngaridoctor.patientnew.MyPatientBussActivity;
import com.syteza.ngaridoctor.patientnew.PatientListNewActivity;
import com.syteza.ngaridoctor.zlys.R;

import java.util.List;

import org.junit.Test;

/** My patients from the patient tab's shortcut: the label groups, then the patients of one label, and a text message sent to them. */
public class MyPatientsTest extends PatientTestCase {

    @Test
    public void labelGroupOpensItsPatients() {
        assertEquals(MyPatientBussActivity.class, openPatientShortcut(R.id.ll_mypatient).getClass());
        awaitCall("eh.relationDoctor", "getLabelGroup");
        // Argument 0 of getLabelGroup is the logged-in doctor's id, 1001 in this setup.
        assertEquals("1001", server.requests("eh.relationDoctor", "getLabelGroup").get(0).args.get(0).asText());
        List<String> texts = driver.texts();
        // The header shows the number of groups in parentheses, and each group row shows its
        // member count; the visible texts are passed as the message so a failure prints them all.
        assertTrue(texts.toString(), texts.containsAll(List.of("全部标签组 (2)", "慢病随访", "共2人")));

        tapText("慢病随访");
        assertEquals(PatientListNewActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.relationDoctor", "findPatientByLabelAndDoctorIdWidthPageForFollow");
        // Argument 1 of the per-label patient query carries the name of the tapped label.
        assertEquals("慢病随访", server.requests("eh.relationDoctor", "findPatientByLabelAndDoctorIdWidthPageForFollow").get(0).args.get(1).asText());
        texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("赵慢病", "慢病随访 (1)")));
    }

    @Test
    public void emptyGroupMessageIsRefusedAndTheTextIsThenSent() {
        openPatientShortcut(R.id.ll_mypatient);
        awaitCall("eh.relationDoctor", "getLabelGroup");
        tapText("慢病随访");
        driver.settle(2000);
        awaitCall("eh.relationDoctor", "findPatientByLabelAndDoctorIdWidthPageForFollow");
        tapText("群发短信");
        // The select row is clicked before the send-group-message button, and the send screen is
        // expected to open only after that pair.
        driver.current().findViewById(R.id.llselect).performClick();
        driver.current().findViewById(R.id.lblsendgroupmessage).performClick();
        Activity send = driver.settle(2000);
        assertEquals(SendGroupMessageActivity.class, send.getClass());

        tapAction(0); // 发送 with the box empty: asked for a text, and the page is not left blocked
        assertEquals("请输入消息内容", driver.lastToast());
        assertFalse(LoadingDialog.isShowing());
        ((EditText) send.findViewById(R.id.edtcontent)).setText("明日门诊照常，请按时复诊。");
        tapAction(0);
        awaitCall("eh.massRoot", "sendMassMsg");
        // The whole argument list is searched as text, so the check does not depend on where the
        // message sits among sendMassMsg's arguments.
        assertTrue(server.requests("eh.massRoot", "sendMassMsg").get(0).args.toString().contains("明日门诊照常，请按时复诊。"));
    }

    @Test
    public void myPatientsTabShownAgainIsTheListFirstShown() {
        openPatientShortcut(R.id.ll_mypatient);
        awaitCall("eh.relationDoctor", "getLabelGroup");
        // Switching to the follow-up tab and back, then idling, gives any reload time to send a
        // second getLabelGroup before the requests are counted.
        tapText("随访");
        tapText("我的患者");
        driver.idle(1000);
        // the list shown at the start comes back: no second one is added and loaded again
        assertEquals(1, server.requests("eh.relationDoctor", "getLabelGroup").size());
    }
}
