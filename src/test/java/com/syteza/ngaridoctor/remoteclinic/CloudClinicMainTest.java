package com.syteza.ngaridoctor.remoteclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.start.AppTestCase;

import java.util.Arrays;

import org.junit.Test;

/** F1: the home grid's cloud-clinic entry (on the more screen) opens the desk with today's queue of patients to call. */
public class CloudClinicMainTest extends AppTestCase {

    /** Clicks the home grid entry whose action code is the given one (as the doctor taps it). */
    static boolean clickGridItem(View root, String code) {
        if (root.getTag() instanceof ActionItem && code.equals(((ActionItem) root.getTag()).boxLink)) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickGridItem(group.getChildAt(i), code)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void gridOpensDeskWithTodaysQueue() {
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        // the grid shows nine entries and "more"; the cloud clinic is the tenth, on the more screen
        assertTrue(clickGridItem(home.getWindow().getDecorView(), "-1"));
        Activity more = driver.settle(3000);
        assertTrue(clickGridItem(more.getWindow().getDecorView(), "4"));
        Activity desk = driver.settle(3000);
        assertEquals(CloudClinicMainActivity.class, desk.getClass());
        awaitCall("mc.cloudAppointRecordService", "findToDoToday");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList(
                "今日接诊", "接诊医生", "赵强", "孙医生  心内科", "01", "呼叫")));
        assertTrue(server.requests("mc.cloudAppointRecordService", "findToDoToday").get(0).body.contains("1001"));
    }
}
