/*
 * Drives the add-patient tab through the test driver and a scripted server that records each
 * remote call by service and method, then checks both the screen's text and the recorded
 * arguments. The first test follows a possibly-known patient from the tab into the label screen,
 * then saves a hand-entered patient and labels him. The second scripts an insured patient for the
 * card lookup and shows the save refused until self-pay is chosen. The third scripts appointment
 * rows and checks each row shows its doctor. Tests that replace a server answer set it back to
 * null in finally, so later tests get the default answer again.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syteza.ngaridoctor.patientnew.MyPatientBussActivity;
import com.syteza.ngaridoctor.patientnew.PatientMaybeKnowActivity;
import com.syteza.ngaridoctor.patientnew.PatientMyTagActivity;
import com.syteza.ngaridoctor.zlys.R;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The add tab shows the people the doctor may know and saves a patient entered by hand;
 * the saved patient gets labels, one of them created on the spot.
 */
public class AddPatientTest extends PatientTestCase {

    @Test
    public void patientEnteredByHandIsSavedWithLabels() {
        // The opened tab is kept so the test can later prove that going back lands on this same
        // instance.
        Activity screen = openPatientShortcut(R.id.ll_addpatient);
        assertEquals(MyPatientBussActivity.class, screen.getClass());
        // The tab asks for possibly-known patients as it opens; texts are read only after that
        // call is recorded, so the list is filled.
        awaitCall("eh.patientService", "findPossibleKnowPatient");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("钱关注", "ta已关注您")));
        // The full list fetches the patients again, so the count awaited next is 2: one call from
        // the tab and one from the list.
        touchText("查看更多");
        assertEquals(PatientMaybeKnowActivity.class, driver.settle(2000).getClass());
        awaitCalls("eh.patientService", "findPossibleKnowPatient", 2);
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("可能认识的患者", "钱关注")));
        touchText("关注"); // the first touch follows: labels first, not the medical record
        assertEquals(PatientMyTagActivity.class, driver.settle(2000).getClass());
        tapText("确定");
        // Confirming the label screen with no label picked still makes addRelationPatient; the
        // first request's first argument names the followed patient.
        awaitCall("eh.relationPatient", "addRelationPatient");
        assertEquals("mpi-3001", server.requests("eh.relationPatient", "addRelationPatient").get(0).args.get(0).get("mpiId").asText());
        driver.settle(1000);
        touchText("返回");
        // Comparing instances proves back returns to the original tab rather than opening a new
        // one.
        assertEquals(screen, driver.settle(1000));

        tapText("保存");
        // The card number is checked first: with every field empty, the card check produces this
        // toast.
        assertEquals("请输入正确的身份证号", driver.lastToast());
        ((EditText) screen.findViewById(R.id.et_card)).setText("33010219800101123X");
        ((EditText) screen.findViewById(R.id.et_name)).setText("孙新增");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13900000002");
        // With card, name and phone filled, the save goes through; each field is checked in the
        // first request's first argument.
        tapText("保存");
        awaitCall("eh.patientService", "saveOrUpdatePatientInfo4Doctor");
        JsonNode patient = server.requests("eh.patientService", "saveOrUpdatePatientInfo4Doctor").get(0).args.get(0);
        assertEquals("孙新增", patient.get("patientName").asText());
        assertEquals("33010219800101123X", patient.get("idcard").asText());
        assertEquals("13900000002", patient.get("mobile").asText());

        // A successful save opens the label screen, which loads the doctor's labels before any
        // label can be tapped.
        assertEquals(PatientMyTagActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.doctorLabelService", "findLabelByDoctorId");
        tapText("新建标签");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.tv_save).performClick();
        // An empty name is refused on the device, before any saveDoctorLabel request.
        assertEquals("请输入标签名称", driver.lastToast());
        tapText("新建标签");
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("术后随访");
        dialog.findViewById(R.id.tv_save).performClick();
        awaitCall("eh.doctorLabelService", "saveDoctorLabel");
        // The new label's name travels as the name field of the first argument.
        assertEquals("术后随访", server.requests("eh.doctorLabelService", "saveDoctorLabel").get(0).args.get(0).get("name").asText());
        tapText("高血压");
        tapText("确定");
        // The labels chosen are sent with the patient when the label screen is confirmed.
        awaitCall("eh.relationPatient", "focuseOnThePatient");
        JsonNode args = server.requests("eh.relationPatient", "focuseOnThePatient").get(0).args;
        assertEquals("mpi-zhou", args.get(0).get("mpiId").asText());
        // mpi-zhou is typed nowhere in this test, so the label call gets its patient from
        // elsewhere than the form. The label list is compared as exact JSON, so the new label must
        // come before 高血压 in the array.
        assertEquals("[\"术后随访\",\"高血压\"]", args.get(1).toString());
        assertEquals("关注成功", driver.lastToast());
    }

    @Test
    public void foundInsuredPatientNeedsACardNumberAndIsSavedAsSelfPayWhenSwitched() {
        // The scripted patient has type 2 with the text 省医保 and no card-number field, which is
        // what makes the first save fail.
        server.setAnswer("eh.patientService", "findPatientByIdcardAndDoctorId", "{\"code\":200,\"msg\":\"\",\"body\":[{\"userName\":\"13800000001\","
                + "\"patient\":{\"mpiId\":\"mpi-li\",\"patientName\":\"李医保\",\"idcard\":\"33010219800101123X\",\"mobile\":\"13900000003\","
                + "\"loginId\":\"13800000001\",\"patientType\":\"2\",\"patientTypeText\":\"省医保\"}}]}");
        try {
            Activity screen = openPatientShortcut(R.id.ll_addpatient);
            // The card is typed only after the screen has fetched its patient-type dictionary.
            awaitPath("/eh.mpi.dictionary.PatientType.dic");
            ((EditText) screen.findViewById(R.id.et_card)).setText("33010219800101123X");
            // Typing a full card number alone starts the lookup; no tap is needed.
            awaitCall("eh.patientService", "findPatientByIdcardAndDoctorId");
            // The tv_address view shows the found patient's type text, whatever its id says.
            assertEquals("省医保", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
            // 省医保 needs a card number, and the found patient has none
            tapText("保存");
            assertEquals("请填写完整信息", driver.lastToast());
            // No save request was recorded, so the toast comes from the check on the device, not
            // from a failed request.
            assertTrue(server.requests("eh.patientService", "saveOrUpdatePatientInfo4Doctor").isEmpty());

            // Switching to self-pay drops the insurance requirement, so the same save now goes
            // through.
            screen.findViewById(R.id.rb_self).performClick();
            tapText("保存");
            awaitCall("eh.patientService", "saveOrUpdatePatientInfo4Doctor");
            JsonNode patient = server.requests("eh.patientService", "saveOrUpdatePatientInfo4Doctor").get(0).args.get(0);
            assertEquals("mpi-li", patient.get("mpiId").asText());
            // The saved patient keeps the mpiId found by the lookup but now carries type 1 and an
            // empty type text.
            assertEquals("1", patient.get("patientType").asText());
            assertEquals("", patient.get("patientTypeText").asText());
        } finally {
            // A null answer restores the server's default for the lookup.
            server.setAnswer("eh.patientService", "findPatientByIdcardAndDoctorId", null);
        }
    }

    @Test
    public void appointmentRowsNameTheirDoctor() {
        // One concerned patient with two business rows; only the first row has a departName.
        server.setAnswer("eh.patientService", "findPossibleKnowPatient", "{\"code\":200,\"msg\":\"\",\"body\":{\"concernList\":[{\"patientInfo\":"
                + "{\"mpiId\":\"mpi-3002\",\"patientName\":\"孙预约\",\"patientSex\":\"1\",\"birthday\":\"1968-05-04\",\"relationFlag\":false},"
                + "\"busList\":[{\"busType\":12,\"busName\":\"预约他人\",\"requestDate\":\"2026-12-02\",\"workDate\":\"2026-12-09\","
                + "\"organName\":\"示范市第一人民医院\",\"docName\":\"王心内\",\"departName\":\"心内科\"},"
                + "{\"busType\":11,\"busName\":\"被预约\",\"requestDate\":\"2026-12-03\",\"workDate\":\"2026-12-10\","
                + "\"organName\":\"示范市第二人民医院\",\"docName\":\"李外科\"}]}],\"businessList\":[]}}");
        try {
            openPatientShortcut(R.id.ll_addpatient);
            awaitCall("eh.patientService", "findPossibleKnowPatient");
            touchText("查看更多");
            assertEquals(PatientMaybeKnowActivity.class, driver.settle(2000).getClass());
            // Again one call from the tab and one from the full list.
            awaitCalls("eh.patientService", "findPossibleKnowPatient", 2);
            List<String> texts = driver.texts();
            // The doctor's name from each business row must appear, so both rows are drawn, the
            // one without a department included.
            assertTrue(texts.toString(), texts.containsAll(List.of("就诊医院 : 示范市第一人民医院", "就诊医生 : 王心内", "就诊医生 : 李外科")));
        } finally {
            server.setAnswer("eh.patientService", "findPossibleKnowPatient", null);
        }
    }
}
