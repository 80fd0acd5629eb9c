/*
 * Opens a patient's profile from the chronic-follow-up label and checks the relation lookup, the
 * labels shown and the refused health record. It then edits the note on the describe screen, saves
 * it and checks that it shows up again on the profile.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.syteza.ngaridoctor.zlys.R;

import java.util.List;

import org.junit.Test;

/** A patient row opens the profile (through StartPatientInfoService), whose note is edited and saved. */
public class PatientInfoTest extends PatientTestCase {

    @Test
    public void rowOpensProfileAndNoteIsSaved() {
        openProfile();
        // getPatientRelation is keyed by the patient's mpi id, which is its first argument.
        assertEquals("mpi-2001", server.requests("eh.relationDoctor", "getPatientRelation").get(0).args.get(0).asText());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("赵慢病", "慢病随访", "高血压")));

        // a patient without an id card has no health record yet
        tapText("健康档案");
        assertEquals("该患者未完善信息,暂无法查看", driver.lastToast());

        driver.current().findViewById(R.id.ll_describe).performClick();
        assertEquals(PatientDescribeActivity.class, driver.settle(1000).getClass());
        EditText content = driver.current().findViewById(R.id.edtcontent);
        content.setText("血压控制良好");
        tapText("保存");
        awaitCall("eh.relationPatient", "updateNote");
        // updateNote carries the new note text as its third argument (index 2).
        assertEquals("血压控制良好", server.requests("eh.relationPatient", "updateNote").get(0).args.get(2).asText());
        // The describe screen closes after the save, and the profile shows the new note.
        assertEquals(PatientInfoActivity.class, driver.settle(1000).getClass());
        assertTrue(driver.texts().contains("血压控制良好"));
    }
}
