/*
 * Logs in, taps home grid item "3" and checks that ConsultationActivity fills both its lists, one
 * from the requests the doctor made and one from the consultations the doctor received, with
 * patient names, the invited doctor and a status text on screen.
 */
package com.syteza.ngaridoctor.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;

import java.util.List;

import org.junit.Test;

/** The home grid's consultation entry opens the consultation list with its requested and received tabs. */
public class ConsultationListTest extends AppTestCase {

    @Test
    public void gridOpensListsOfRequestedAndReceivedConsultations() {
        Activity home = logInAsDoctor();
        gridItem(home.getWindow().getDecorView(), "3").performClick();
        Activity screen = driver.settle(3000);
        assertEquals(ConsultationActivity.class, screen.getClass());
        // Both lists load at start, so both requests are awaited before the texts are read.
        awaitCall("mc.meetClinic", "findMeetClinicRequest");
        awaitCall("mc.meetClinicResult", "findMeetClinicResult");
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("王小明"));
        assertTrue(texts.toString(), texts.contains("李医生"));
        assertTrue(texts.toString(), texts.contains("待会诊"));
        assertTrue(texts.toString(), texts.contains("陈丽"));
        // The requests query body must hold a list starting with 1001.
        assertTrue(server.requests("mc.meetClinic", "findMeetClinicRequest").get(0).body.contains("[1001,"));
    }
}
