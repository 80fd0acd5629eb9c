/*
 * Covers asking for a referral to a doctor picked from the home "+" menu, and the ways the form
 * gets its patient. A patient can come from the used list, a new registration, the search, or the
 * signed and followed tabs. Every test starts with openApplicationForm, and the pick tests go
 * through pickFromTab. Canned server answers and delays that a test installs are reset in finally
 * blocks. Recorded requests are never cleared within a test, so call counts grow across picks.
 */
package com.syteza.ngaridoctor.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.select.SelectTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** Request a referral from the home "+" menu: a doctor, the referral kind, then the application form. */
public class TransferApplicationTest extends SelectTestCase {

    /**
     * Opens the doctor picker, waits for its list, picks 王磊, goes through the date screen, and
     * picks the extra-slot kind; it returns the application form after checking the form's class.
     */
    private Activity openApplicationForm() {
        Activity picker = openPickerFromHomeMenu();
        awaitCall("eh.operationRecords", "findDocByRequestWithIsOpen");
        tapText(picker, "王磊  副主任医师");
        assertEquals(TransferChooseDateActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.consultSet", "getById");
        tapText("加号转诊");
        Activity form = driver.settle(2000);
        assertEquals(TransferApplicationActivity.class, form.getClass());
        return form;
    }

    @Test
    public void requestsReferralToPickedDoctor() {
        Activity form = openApplicationForm();
        // Looked up while the form is open, so that its intent can still be read at the end, after
        // the flow has finished the other screens.
        Activity home = ActivityStack.findActivity(HomeActivity.class);

        touchText("返回"); // the title bar's 返回 asks before leaving the form
        tapDialogButton("继续填写");
        assertEquals(form, driver.current());
        // A submit with no patient opens a dialog instead of a request; confirming that dialog
        // leads straight into the patient picker.
        touchText("提交申请"); // no patient yet
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("请选择患者"));
        tapDialogButton("确认");
        assertEquals(SelectPatientActivity.class, driver.settle(2000).getClass());
        assertEquals(form, pickUsedPatient("孙七"));
        ((EditText) form.findViewById(R.id.edtpatientcondition)).setText("胸闷加重");
        touchText("提交申请");
        awaitCall("ts.transfer", "createTransferAdd");
        String body = server.requests("ts.transfer", "createTransferAdd").get(0).body;
        // The create body must name the picked patient's mpi-sun, 1004 and the typed condition.
        assertTrue(body, body.contains("mpi-sun") && body.contains("1004") && body.contains("胸闷加重"));
        assertEquals("申请成功", driver.lastToast());
        // the date screen, opened from the home "+" menu, brings the home screen back to the top; the new referral's
        // detail opens above it and every other screen is finished
        Activity detail = driver.settle(3000);
        assertEquals(TransferDetailActivity.class, detail.getClass());
        // The extra is read with 0 as its default, so a detail opened without a transferid fails
        // here instead of passing.
        assertEquals(8001, detail.getIntent().getIntExtra("transferid", 0));
        assertTrue(home.getIntent().getBooleanExtra("ngr_flag_clear_top", false));
    }

    /** The patient of a request can be a new one, registered from the patient picker. */
    @Test
    public void registersNewPatientForRequest() {
        // The new patient is registered from the picker, and the save must lead back to this same
        // form instance.
        Activity form = openApplicationForm();
        touchText("选择患者");
        assertEquals(SelectPatientActivity.class, driver.settle(2000).getClass());
        tapText("新增患者");
        Activity add = driver.settle(2000);
        assertEquals(AddPatientActivity.class, add.getClass());
        // Saving with an empty name only shows the toast and leaves the add screen open.
        tapText("保存"); // no name yet
        assertEquals("请输入正确的姓名", driver.lastToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("周十");
        ((EditText) add.findViewById(R.id.et_card)).setText("11010519491231002X");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000010");
        tapText("保存");
        awaitCall("eh.patientService", "saveOrUpdatePatientInfo4Doctor");
        String body = server.requests("eh.patientService", "saveOrUpdatePatientInfo4Doctor").get(0).body;
        // One save body must carry all three typed fields: the name, the id card and the phone.
        assertTrue(body, body.contains("周十") && body.contains("11010519491231002X") && body.contains("13900000010"));
        assertEquals(form, driver.settle(2000));
        assertTrue(driver.texts().toString(), driver.texts().contains("周十"));
    }

    /** The patient of a request can be found by the picker's search, which follows the text as it is typed. */
    @Test
    public void searchesPatientForRequest() {
        openApplicationForm();
        touchText("选择患者");
        assertEquals(SelectPatientActivity.class, driver.settle(2000).getClass());
        tapText("搜索");
        Activity search = driver.settle(2000);
        assertEquals(SearchPatientActivityforZhuanzhen.class, search.getClass());
        // Installed after the search screen is open, so that every search request typed below gets
        // this one-row answer listing 孙七.
        server.setAnswer("eh.patient", "searchPatientByDoctorId", "{\"code\":200,\"msg\":\"\",\"body\":[{\"mpiId\":\"mpi-sun\","
                + "\"patientName\":\"孙七\",\"patientSex\":\"1\",\"birthday\":\"1970-02-02\",\"idcard\":\"330102197002021232\","
                + "\"mobile\":\"13900000007\",\"status\":1,\"patientType\":\"1\",\"patientTypeText\":\"自费\"}]}");
        try {
            EditText text = (EditText) search.findViewById(R.id.edtsearchcontent);
            text.setText("139");
            awaitCall("eh.patient", "searchPatientByDoctorId");
            assertTrue(driver.texts().toString(), driver.texts().contains("孙七"));
            // The three-second delay keeps the second search in flight while the check below runs;
            // idle(300) only gives the text change time to act.
            server.setDelay("eh.patient", "searchPatientByDoctorId", 3000);
            text.append("0000");
            driver.idle(300);
            // while the new search is on its way, no row of the old one is left to tap
            assertFalse(driver.texts().toString(), driver.texts().contains("孙七"));
            // Two searches in all, one for "139" and one for "1390000"; the row is tapped only
            // after the second has been answered.
            awaitCalls("eh.patient", "searchPatientByDoctorId", 2);
            assertEquals(PatientConfirmActivity.class, tapRowWithText("孙七").getClass());
        } finally {
            server.setDelay("eh.patient", "searchPatientByDoctorId", 0);
            server.setAnswer("eh.patient", "searchPatientByDoctorId", null);
        }
    }

    /** The patient of a request can come from the picker's signed and followed tabs (one path: list, confirm, back to the form). */
    @Test
    public void picksSignedThenFollowedPatientForRequest() {
        Activity form = openApplicationForm();
        // Answer template for updateBussNameWithSign, filled with an mpiId and a patient name for
        // each pick.
        String answer = "{\"code\":200,\"msg\":\"\",\"body\":{\"mpiId\":\"%s\",\"patientName\":\"%s\",\"status\":1}}";
        try {
            // The last argument counts all save calls made so far, so it is 1 here and 2 for the
            // followed pick below.
            assertEquals(form, pickFromTab("签约患者", "eh.relationDoctor", "findSignPatientByDoctorIdWithPage", "吴九",
                    String.format(answer, "mpi-wu", "吴九"), 1));
            assertTrue(driver.texts().toString(), driver.texts().contains("吴九"));
            String signed = server.requests("eh.patientService", "updateBussNameWithSign").get(0).body;
            // The save body for the signed pick must name mpi-wu together with that id card
            // number.
            assertTrue(signed, signed.contains("mpi-wu") && signed.contains("330102198005051239"));

            assertEquals(form, pickFromTab("我关注的患者", "eh.relationDoctor", "findAllPatientByDoctorIdWithPage", "郑十一",
                    String.format(answer, "mpi-zheng", "郑十一"), 2));
            assertTrue(driver.texts().toString(), driver.texts().contains("郑十一"));
            ((EditText) form.findViewById(R.id.edtpatientcondition)).setText("头晕");
            touchText("提交申请");
            awaitCall("ts.transfer", "createTransferAdd");
            String body = server.requests("ts.transfer", "createTransferAdd").get(0).body;
            // The later pick replaces the earlier one: the create body names mpi-zheng and must
            // not name mpi-wu.
            assertTrue(body, body.contains("mpi-zheng") && !body.contains("mpi-wu"));
        } finally {
            server.setAnswer("eh.patientService", "updateBussNameWithSign", null);
        }
    }

    /** The followed patients are listed even when the server refuses their tags. */
    @Test
    public void listsFollowedPatientsWhenTheirTagsAreRefused() {
        openApplicationForm();
        // The tag call is answered with code 500; the followed list must still load and show 郑十一.
        server.setAnswer("eh.relationLabel", "findRelationLabelByDoctorId", "{\"code\":500,\"msg\":\"服务繁忙\",\"body\":null}");
        try {
            touch(driver.current().findViewById(R.id.ll_choosePatient));
            assertEquals(SelectPatientActivity.class, driver.settle(2000).getClass());
            tapText("我关注的患者");
            assertEquals(GuanzhuActivityForzhuanzhen.class, driver.settle(2000).getClass());
            awaitCall("eh.relationDoctor", "findAllPatientByDoctorIdWithPage");
            assertTrue(driver.texts().toString(), driver.texts().contains("郑十一"));
        } finally {
            server.setAnswer("eh.relationLabel", "findRelationLabelByDoctorId", null);
        }
    }

    /**
     * Opens the picker from the form's patient row, picks the tab, waits for its list call and
     * taps the named row into the confirm screen. It then installs the saved answer, confirms, and
     * waits until the save calls recorded since the test began reach saves. It returns whatever
     * screen is on top then.
     */
    private Activity pickFromTab(String tab, String serviceId, String method, String name, String saved, int saves) {
        touch(driver.current().findViewById(R.id.ll_choosePatient)); // 选择患者, or the patient picked before
        assertEquals(SelectPatientActivity.class, driver.settle(2000).getClass());
        tapText(tab);
        driver.settle(2000);
        awaitCall(serviceId, method);
        assertEquals(PatientConfirmActivity.class, tapRowWithText(name).getClass());
        // Set before 确定 is tapped, because that tap sends the save this answer is for.
        server.setAnswer("eh.patientService", "updateBussNameWithSign", saved);
        tapText("确定");
        awaitCalls("eh.patientService", "updateBussNameWithSign", saves);
        return driver.settle(2000);
    }
}
