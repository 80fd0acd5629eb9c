package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** C2: my patients' search box finds a patient by name; an empty search says nothing was found. */
public class SearchPatientTest extends PatientTestCase {

    @Test
    public void findsPatientByName() {
        openPatientShortcut(R.id.ll_mypatient);
        awaitCall("eh.relationDoctor", "getLabelGroup");
        tapText("搜索患者");
        assertEquals(SearchPatientActivity.class, driver.settle(2000).getClass());
        EditText search = driver.current().findViewById(R.id.edtsearchcontent);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.idle(500);
        assertTrue(driver.texts().toString(), driver.texts().contains("未搜索到该患者"));
        assertTrue(server.requests("eh.relationDoctor", "findThreePagesByName").isEmpty());

        search.setText("赵");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitCall("eh.relationDoctor", "findThreePagesByName");
        assertEquals("赵", server.requests("eh.relationDoctor", "findThreePagesByName").get(0).args.get(0).asText());
        assertTrue(driver.texts().toString(), driver.texts().contains("赵慢病"));
        tapRowWithText("赵慢病");
        assertEquals(PatientInfoActivity.class, driver.current().getClass());
    }
}
