/*
 * Opens the department-patients route after logging in and checks that the tab titles carry the
 * in-hospital and discharged counts and that a row shows a patient's name and bed.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.start.AppTestCase;

import java.util.List;

import org.junit.Test;

/** The workbench's department-patients entry lists the in-hospital and discharged patients the server returns. */
public class DepartmentPatientListTest extends AppTestCase {

    @Test
    public void listsInAndOutPatientsInTheirTabs() {
        Activity home = logInAsDoctor();
        // The route is opened with the home activity as context, the same way the workbench would
        // open it.
        ARouter.getInstance().build("/patient/departmentpatientlist").navigation(home);
        Activity screen = driver.settle(1000);
        assertEquals(DepartmentPatientListActivity.class, screen.getClass());
        awaitCall("eh.patientService", "findHospitalPatient");
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("科室患者"));
        // The tab titles hold the counts from the answer: 2 in hospital and 1 discharged.
        assertTrue(texts.toString(), texts.contains("在院患者(2)"));
        assertTrue(texts.toString(), texts.contains("出院患者(1)"));
        assertTrue(texts.toString(), texts.contains("王在院"));
        assertTrue(texts.toString(), texts.contains("床号:12"));
    }
}
