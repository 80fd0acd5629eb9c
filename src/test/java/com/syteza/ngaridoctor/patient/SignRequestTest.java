/*
 * Sign requests are reached through the patient grid item with code 10, whose screen loads
 * getSignRecordByDoctor. The tests cover accepting a pending request, signing a patient on site,
 * and cancelling a contract from the profile. Answers overridden for one step are set back to null
 * in finally, even when an assertion fails, and the rest of each test runs on the default answers.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import org.junit.Test;

/** Sign requests (accept), on-site signing of a patient, cancelling a sign contract. */
public class SignRequestTest extends PatientTestCase {

    /**
     * Opens the sign-request list through the home grid and waits for the list call before
     * returning the current screen.
     */
    private Activity openSignRequests() {
        openFromPatientGrid("10");
        awaitCall("eh.signRecordService", "getSignRecordByDoctor");
        return driver.current();
    }

    @Test
    public void acceptsAPendingSignRequest() {
        // the doctor has not opened the sign service yet: on-site signing offers the settings
        server.setAnswer("eh.consultSet", "getById", "{\"code\":200,\"msg\":\"\",\"body\":{\"doctorId\":1001,\"signStatus\":false,\"canSign\":false}}");
        Activity screen;
        try {
            screen = openSignRequests();
            // The settings answer must have arrived before on-site signing is tapped, because the
            // refusal dialog depends on it.
            awaitCall("eh.consultSet", "getById");
            tapText("上门签约");
            assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().containsAll(java.util.List.of("您尚未开通签约服务，是否去设置？", "去设置")));
            // The dialog is dismissed so that the rest of the test works on the request list.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        } finally {
            server.setAnswer("eh.consultSet", "getById", null);
        }
        // The request list behind the dialog is still the screen the shortcut opened.
        assertEquals(PatientSignMessageActivity.class, screen.getClass());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("签约申请", "周签约", "待处理")));
        // The tap goes to the accept button inside the pending request's own row.
        tapInRowWithText("周签约", R.id.tv_sign_accept);
        awaitCall("eh.acceptSignService", "acceptSignRecord");
        // acceptSignRecord sends 3001 and then the doctor's id, 1001.
        assertEquals("[3001,1001]", server.requests("eh.acceptSignService", "acceptSignRecord").get(0).args.toString());
        // After the accept, the list is fetched a second time.
        awaitCalls("eh.signRecordService", "getSignRecordByDoctor", 2);
    }

    @Test
    public void signsAPatientOnSite() {
        openSignRequests();
        // With the default settings answer, on-site signing opens its own screen.
        awaitCall("eh.consultSet", "getById");
        tapText("上门签约");
        Activity sign = driver.settle(1000);
        assertEquals(OnsiteSignActivity.class, sign.getClass());
        awaitCall("eh.requestSignRecordService", "visitSign");
        // The price is checked only after visitSign has answered.
        assertEquals("120.00元/年", ((TextView) sign.findViewById(R.id.tv_sign_price)).getText().toString());
        // no patient yet: the sign button does nothing
        sign.findViewById(R.id.tv_sign).performClick();
        // The short idle gives any stray save time to be sent before the check that no save was
        // sent.
        driver.idle(300);
        assertTrue(server.requests("eh.requestSignRecordService", "saveSign").isEmpty());

        sign.findViewById(R.id.sign_patient_type).performClick();
        Activity types = driver.settle(2000);
        assertEquals(PatientTypeActivity.class, types.getClass());
        tapText("高血压");
        // Going back from the type list returns to the signing screen with the chosen type filled
        // in.
        types.onBackPressed();
        assertEquals(sign, driver.settle(1000));
        assertEquals("高血压", ((TextView) sign.findViewById(R.id.tv_sign_patient_type)).getText().toString());

        // the add-patient screen hands the chosen patient on this way
        Patient patient = new Patient();
        patient.setMpiId("mpi302");
        patient.setPatientName("吴现场");
        patient.setPatientSex("1");
        patient.setBirthday("1980-01-01");
        patient.setPatientType("1");
        EventBus.getDefault().post(patient);
        // The idle lets the posted patient be delivered before sign is pressed.
        driver.idle(300);
        sign.findViewById(R.id.tv_sign).performClick();
        driver.idle(300);
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("吴现场"));
        // The confirmation dialog names the patient, and its positive button sends saveSign.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.mBtnPositive).performClick();
        awaitCall("eh.requestSignRecordService", "saveSign");
        String body = server.requests("eh.requestSignRecordService", "saveSign").get(0).args.toString();
        // Only the presence of the mpi id and of "01" in the argument text is checked, not their
        // positions.
        assertTrue(body, body.contains("mpi302") && body.contains("01"));
        driver.idle(500);
        assertEquals("签约成功", driver.lastToast());
    }

    /** On a signed patient's profile, the star (unfollow) opens the cancel-sign screen; a reason is sent with the patient. */
    @Test
    public void cancelsASignContract() {
        // The profile answer marks the patient as signed with relation id 31, and
        // canCancelRelation answers true, so the star leads to the cancel screen.
        server.setAnswer("eh.relationDoctor", "getPatientRelation", "{\"code\":200,\"msg\":\"\",\"body\":{\"mpiId\":\"mpi-2001\",\"patientName\":\"赵慢病\",\"patientSex\":\"1\",\"birthday\":\"1960-03-02\",\"relationPatientId\":31,\"signFlag\":true,\"labelNames\":[\"慢病随访\"]}}");
        server.setAnswer("eh.followChatService", "canCancelRelation", "{\"code\":200,\"msg\":\"\",\"body\":true}");
        Activity screen;
        try {
            openProfile().findViewById(R.id.llrigtht).performClick();
            awaitCall("eh.followChatService", "canCancelRelation");
            screen = driver.settle(1000);
        } finally {
            server.setAnswer("eh.relationDoctor", "getPatientRelation", null);
            server.setAnswer("eh.followChatService", "canCancelRelation", null);
        }
        assertEquals(CancelSignPatientActivity.class, screen.getClass());
        TextView confirm = screen.findViewById(R.id.lblright);
        // Confirm stays disabled until a reason is picked.
        assertFalse(confirm.isEnabled());
        screen.findViewById(R.id.reason_1).performClick();
        assertTrue(confirm.isEnabled());
        // Picking a reason writes its text into the comment box, and that text is read back to
        // check that it is sent.
        String reason = ((EditText) screen.findViewById(R.id.comment_content)).getText().toString();
        // The body of the cancel answer is itself a JSON string holding status false and a
        // message, and the screen shows that message as a toast.
        server.setAnswer("eh.signRecordService", "cancelSignRecord", "{\"code\":200,\"msg\":\"\",\"body\":\"{\\\"status\\\":false,\\\"message\\\":\\\"签约未到期\\\"}\"}");
        try {
            confirm.performClick();
            awaitCall("eh.signRecordService", "cancelSignRecord");
            assertEquals("签约未到期", driver.lastToast());
        } finally {
            server.setAnswer("eh.signRecordService", "cancelSignRecord", null);
        }
        // The arguments are read after the finally block, since the recorded request is still
        // listed after the answer is reset.
        String args = server.requests("eh.signRecordService", "cancelSignRecord").get(0).args.toString();
        // The cancel request has to carry the patient's mpi id, the chosen reason and the doctor's
        // id.
        assertTrue(args, args.contains("mpi-2001") && args.contains(reason) && args.contains("1001"));
    }
}
