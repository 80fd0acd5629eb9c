/*
 * Follows one renewal consultation from the e-prescribing desk through its chat. A detail answer
 * without a consult object must leave the desk open, while the full RENEWAL answer leads to the
 * chat. There a reply is sent, the extend menu's prescription item opens AddRecipeActivity, and
 * the end menu's send-back item posts a chosen reason together with consult 501. The two answers
 * overridden here are reset after the test.
 */
package com.syteza.ngaridoctor.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The renewal consultation's chat from the desk: prescribing for its patient, and sending it back. */
public class RecipeChatTest extends RecipeTestCase {

    /**
     * Consult 501 in requestMode 4 for patient mpi001; the cancel-request assertion looks for 501,
     * so both places must change together.
     */
    private static final String RENEWAL = "{\"code\":200,\"msg\":\"\",\"body\":{\"consult\":{\"consultId\":501,"
            + "\"requestMode\":4,\"consultStatus\":1,\"statusText\":\"进行中\",\"teams\":false,\"sessionID\":\"g501\","
            + "\"exeDoctor\":1001,\"leaveMess\":\"复诊续方：高血压用药\",\"sessionStartTime\":\"2026-12-01 09:30:00\"},"
            + "\"patient\":{\"mpiId\":\"mpi001\",\"patientName\":\"张三\",\"patientSex\":\"1\",\"birthday\":\"1970-05-01\",\"idcard\":\"330100197005010011\"},"
            + "\"requestPatient\":{\"mpiId\":\"mpi001\",\"patientName\":\"张三\"},\"leaveMessageList\":[],\"cdrOtherdocs\":[]}}";

    @After
    public void restoreAnswers() {
        server.setAnswer("consult.consultService", "getConsultDetailById", null);
        server.setAnswer("eh.patientService", "getPatientByMpiId", null);
    }

    @Test
    public void renewalChatPrescribesAndSendsBack() {
        // a detail answered without its consult opens nothing
        server.setAnswer("consult.consultService", "getConsultDetailById", "{\"code\":200,\"msg\":\"\",\"body\":{"
                + "\"patient\":{\"mpiId\":\"mpi001\",\"patientName\":\"张三\"}}}");
        // The first tap below meets the consult-less detail set just above.
        Activity desk = openFromHomeGrid("8");
        awaitCall("consult.consultService", "findRecipeConsultAndPatientByDoctorId");
        tapText("张三");
        awaitCall("consult.consultService", "getConsultDetailById");
        // The desk still on top after settling shows that the incomplete detail opened nothing.
        assertEquals(desk, driver.settle(1000));
        server.setAnswer("consult.consultService", "getConsultDetailById", RENEWAL);
        tapText("张三");
        driver.settle(2000);
        // Waits for two detail requests, because the failed first one would already satisfy a
        // single awaitCall.
        awaitCalls("consult.consultService", "getConsultDetailById", 2);
        tapText("回复");
        Activity chat = driver.settle(3000);
        assertEquals(ChatActivityForEprescribing.class, chat.getClass());
        ((EditText) findView(chat.getWindow().getDecorView(), EditText.class, null)).setText("请按时服药");
        tapText("发送");
        awaitCall("consult.consultMessageService", "doctorSendMsgWithConsultId");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("请按时服药", "结束")));

        // renewal: the extend menu's prescription item opens the form for the consult's patient
        // the item opens the form once the ID-card check has answered
        server.setAnswer("eh.patientService", "getPatientByMpiId", "{\"code\":200,\"msg\":\"\",\"body\":{\"mpiId\":\"mpi001\","
                + "\"patientName\":\"张三\",\"patientSex\":\"1\",\"birthday\":\"1970-05-01\",\"idcard\":\"330100197005010011\"}}");
        tapText("+");
        tapText("处方");
        awaitCall("eh.patientService", "getPatientByMpiId");
        awaitCall("consult.commonConsultService", "checkPatientIdCard");
        Activity form = driver.settle(3000);
        assertEquals(AddRecipeActivity.class, form.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("张三"));
        // llback leaves the form, and the chat must be on top again for the end menu that follows.
        form.findViewById(com.syteza.ngaridoctor.zlys.R.id.llback).performClick();
        assertEquals(chat, driver.settle(2000));

        // send back with a common reason
        tapText("结束");
        // The end menu is a PopupWindow, not an activity or dialog, so its content is reached
        // through Robolectric's shadow of the application.
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(driver.app()).getLatestPopupWindow();
        findView(menu.getContentView(), android.widget.TextView.class, "退回问诊").performClick();
        Activity back = driver.settle(2000);
        assertEquals(BackChatActivity.class, back.getClass());
        awaitCall("eh.recipeOnLineConsultService", "consultFallBackReason");
        tapText("患者病情需要面诊");
        tapText("确定");
        // Confirming the reason raises one more dialog, which must also be confirmed before the
        // cancel request is sent.
        tapInDialog("确定");
        awaitCall("consult.recipeOnLineConsultService", "doctorCancelConsult");
        // The cancel body must carry both the chosen reason and the consult id.
        String sent = server.requests("consult.recipeOnLineConsultService", "doctorCancelConsult").get(0).body;
        assertTrue(sent, sent.contains("患者病情需要面诊") && sent.contains("501"));
        // After the send-back the chat is on top again.
        assertEquals(chat, driver.settle(2000));
    }
}
