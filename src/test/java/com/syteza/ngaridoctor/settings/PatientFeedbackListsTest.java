/*
 * Checks the two patient-feedback screens that the me tab opens. Each test logs in, taps one row
 * through openFromMeTab, waits for the server calls the screen makes and then compares the visible
 * texts with the server's stored answers.
 */
package com.syteza.ngaridoctor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** The gifts and the evaluations patients gave, opened from the me tab. */
public class PatientFeedbackListsTest extends AppTestCase {

    /**
     * item is a view id on the home activity's me tab, so it is looked up on home after the tab
     * has been shown.
     */
    private Activity openFromMeTab(int item) {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(item).performClick();
        // Returns the screen that the row opened, once the driver has settled.
        return driver.settle(2000);
    }

    /** The evaluation summary (count, rating, tag) and the evaluations list. */
    @Test
    public void showsPatientEvaluations() {
        Activity screen = openFromMeTab(R.id.ll_patientestimate);
        assertEquals(PatientEstimateActivity.class, screen.getClass());
        awaitCall("ev.evaluationCollectService", "getEvaNumAndDocRatingByDoctorIdAndUserId");
        awaitCall("ev.evaluationCollectService", "queryValidEvaluationByDoctorIdV2");
        // The doctor id 1001 is sent as the second argument.
        assertEquals(1001, server.requests("ev.evaluationCollectService", "queryValidEvaluationByDoctorIdV2").get(0).args.get(1).asInt());
        java.util.List<String> texts = driver.texts();
        // The texts are read only after both calls have been awaited, so the summary and the list
        // are already filled.
        assertTrue(texts.toString(), texts.contains("12人"));
        assertTrue(texts.contains("4.9"));
        assertTrue(texts.contains("医生很耐心，讲解清楚"));
        assertTrue(texts.contains("李*华"));
        assertTrue(texts.contains("2026-12-10"));
    }

    /** The gifts summary and the gift a patient sent. */
    @Test
    public void showsMindGifts() {
        Activity screen = openFromMeTab(R.id.ll_regard);
        assertEquals(MyMindGiftListActivity.class, screen.getClass());
        awaitCall("gift.mindGiftService", "findMyMindGiftByDoctorId");
        java.util.List<String> texts = driver.texts();
        // These texts come from the stored answer to the gift call.
        assertTrue(texts.toString(), texts.contains("您总共收到3个礼物"));
        assertTrue(texts.contains("收到礼物金额 120.0 纳米"));
        assertTrue(texts.contains("王*芳"));
        assertTrue(texts.contains("谢谢张医生的悉心照顾"));
        assertTrue(texts.contains("+40.0纳米"));
    }
}
