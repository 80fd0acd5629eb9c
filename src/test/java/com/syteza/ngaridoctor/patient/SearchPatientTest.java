/*
 * Covers both ways into patient search: from the my-patients shortcut, where the search is by name
 * across all patients, and from a label's patient list, where it is limited to that label. A
 * search runs on the keyboard's search action, so each test calls onEditorAction after setting the
 * text.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** My patients' search box finds a patient by name; an empty search says nothing was found. */
public class SearchPatientTest extends PatientTestCase {

    @Test
    public void findsPatientByName() {
        openPatientShortcut(R.id.ll_mypatient);
        awaitCall("eh.relationDoctor", "getLabelGroup");
        tapText("搜索患者");
        assertEquals(SearchPatientActivity.class, driver.settle(2000).getClass());
        EditText search = driver.current().findViewById(R.id.edtsearchcontent);
        // Searching with the box still empty shows the not-found text and sends no name query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.idle(500);
        assertTrue(driver.texts().toString(), driver.texts().contains("未搜索到该患者"));
        assertTrue(server.requests("eh.relationDoctor", "findThreePagesByName").isEmpty());

        search.setText("赵");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitCall("eh.relationDoctor", "findThreePagesByName");
        // The typed text is the first argument of findThreePagesByName.
        assertEquals("赵", server.requests("eh.relationDoctor", "findThreePagesByName").get(0).args.get(0).asText());
        assertTrue(driver.texts().toString(), driver.texts().contains("赵慢病"));
        tapRowWithText("赵慢病");
        // Tapping the result row opens the patient's profile.
        assertEquals(PatientInfoActivity.class, driver.current().getClass());
    }

    /** A label's patient list searches its patients: the search within the label is sent. */
    @Test
    public void searchesWithinALabel() {
        Activity home = logInAsDoctor();
        ARouter.getInstance().build("/patient/mypatient").navigation(home);
        driver.settle(2000).onBackPressed(); // its first-visit guide
        assertEquals(MyPatientActivity.class, driver.settle(2000).getClass());
        // This screen's label rows come from findRelationLabelByDoctorId, so they can only be
        // tapped after it has answered.
        awaitCall("eh.relationLabel", "findRelationLabelByDoctorId");
        Activity tag = tapRowWithText("高血压");
        assertEquals(TagPatientActivity.class, tag.getClass());
        tag.findViewById(R.id.llsearch).performClick();
        Activity search = driver.settle(2000);
        assertEquals(SearchPatientActivity.class, search.getClass());
        EditText edit = search.findViewById(R.id.edtsearchcontent);
        edit.setText("赵");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitCall("eh.patientService", "findLabelPatient");
        String args = server.requests("eh.patientService", "findLabelPatient").get(0).args.toString();
        // Both the label and the search text must appear in the argument text, whatever their
        // order.
        assertTrue(args, args.contains("高血压") && args.contains("赵"));
    }
}
