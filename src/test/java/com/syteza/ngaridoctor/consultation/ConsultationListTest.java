package com.syteza.ngaridoctor.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.start.AppTestCase;

import java.util.List;

import org.junit.Test;

/** E1: the home grid's consultation entry opens the consultation list with its requested and received tabs. */
public class ConsultationListTest extends AppTestCase {

    /** The home grid's entry whose link is the given box link. */
    static View gridAction(View root, String boxLink) {
        if (root.getTag() instanceof ActionItem && boxLink.equals(((ActionItem) root.getTag()).boxLink)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = gridAction(((ViewGroup) root).getChildAt(i), boxLink);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gridOpensListsOfRequestedAndReceivedConsultations() {
        Activity home = logInAsDoctor();
        gridAction(home.getWindow().getDecorView(), "3").performClick();
        Activity screen = driver.settle(3000);
        assertEquals(ConsultationActivity.class, screen.getClass());
        awaitCall("mc.meetClinic", "findMeetClinicRequest");
        awaitCall("mc.meetClinicResult", "findMeetClinicResult");
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("王小明"));
        assertTrue(texts.toString(), texts.contains("李医生"));
        assertTrue(texts.toString(), texts.contains("待会诊"));
        assertTrue(texts.toString(), texts.contains("陈丽"));
        assertTrue(server.requests("mc.meetClinic", "findMeetClinicRequest").get(0).body.contains("[1001,"));
    }
}
