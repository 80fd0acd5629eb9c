/*
 * Requests a lab test through the exam list's "+" popup and checks the flow against the stub
 * server. Each step waits for the request that fills the next screen: hospitals, test classes,
 * then items, before the form opens. The test checks the missing-patient toast, picks a used
 * patient, sets a date and a diagnosis, and checks that the submitted body holds the patient, item
 * and diagnosis.
 */
package com.syteza.ngaridoctor.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.transfer.SelectPatientActivity;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Request a lab test from the exam list: hospital, test class and item, then the form with a
 * patient picked from the used patients, a date and a diagnosis.
 */
public class ExaminationTestRequestTest extends AppTestCase {

    @Test
    public void requestsLabTestForPickedPatient() {
        Activity record = openFromHomeGrid("7");
        touch(record.findViewById(R.id.ll_select));
        driver.idle(300);
        // The popup's lab entry starts the lab flow; the exam entry sits beside it.
        shadowOf(driver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_jianyan).performClick();
        assertEquals(SelectHospistalExaminationTestActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.labRecordService", "findOrgansCanAccreditForLab");
        assertEquals(SelectExaminationTypeTestActivity.class, tapAroundText("示范中医院", R.id.list_item).getClass());
        awaitCall("eh.labClassService", "findLabClassListByOrganId");
        tapText("血液检验");
        awaitCall("eh.labItemService", "findByOrganIdLabClassId");
        tapText("血常规");
        Activity form = driver.settle(2000);
        assertEquals(ExaminationTestActivity.class, form.getClass());

        tapText("提交"); // no patient yet
        // Submitting before a patient is picked only shows the choose-patient toast.
        assertEquals(driver.app().getString(R.string.ngr_examine_examin_toast_choose_patient), driver.lastToast());

        tapText("选择患者");
        assertEquals(SelectPatientActivity.class, driver.settle(2000).getClass());
        assertEquals(form, pickUsedPatient("孙七"));
        // The picked patient is shown with their payment type, joined by two spaces.
        assertTrue(driver.texts().toString(), driver.texts().contains("孙七  自费"));

        tapText("检验日期");
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so this picks 3 March 2099.
        datePicker.updateDate(2099, 2, 3);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle(300);
        assertEquals(form, pickDiagnosis("贫血", "findDiseasByNameOrCodeZj", "缺铁性贫血"));

        tapText("提交");
        awaitCall("eh.labRecordService", "submitLabRecord");
        String body = server.requests("eh.labRecordService", "submitLabRecord").get(0).body;
        // "mpi-sun" is the picked patient's id; the item and diagnosis chosen above must also
        // appear in the body.
        assertTrue(body, body.contains("mpi-sun") && body.contains("血常规") && body.contains("缺铁性贫血"));
    }
}
