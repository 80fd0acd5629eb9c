package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.ngaridoctor.patientnew.MyPatientBussActivity;
import com.syteza.ngaridoctor.patientnew.PatientListNewActivity;
import com.syteza.ngaridoctor.zlys.R;

import java.util.List;

import org.junit.Test;

/** My patients from the patient tab's shortcut: the label groups, then the patients of one label. */
public class MyPatientsTest extends PatientTestCase {

    @Test
    public void labelGroupOpensItsPatients() {
        assertEquals(MyPatientBussActivity.class, openPatientShortcut(R.id.ll_mypatient).getClass());
        awaitCall("eh.relationDoctor", "getLabelGroup");
        assertEquals("1001", server.requests("eh.relationDoctor", "getLabelGroup").get(0).args.get(0).asText());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("全部标签组 (2)", "慢病随访", "共2人")));

        tapText("慢病随访");
        assertEquals(PatientListNewActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.relationDoctor", "findPatientByLabelAndDoctorIdWidthPageForFollow");
        assertEquals("慢病随访", server.requests("eh.relationDoctor", "findPatientByLabelAndDoctorIdWidthPageForFollow").get(0).args.get(1).asText());
        texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("赵慢病", "慢病随访 (1)")));
    }

    @Test
    public void myPatientsTabShownAgainIsTheListFirstShown() {
        openPatientShortcut(R.id.ll_mypatient);
        awaitCall("eh.relationDoctor", "getLabelGroup");
        tapText("随访");
        tapText("我的患者");
        driver.idle(1000);
        // the list shown at the start comes back: no second one is added and loaded again
        assertEquals(1, server.requests("eh.relationDoctor", "getLabelGroup").size());
    }
}
