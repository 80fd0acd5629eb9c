package com.syteza.ngaridoctor.remoteclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;

import java.util.Arrays;

import org.junit.Test;

/** F1: the home grid's cloud-clinic entry (on the more screen) opens the desk with today's queue of patients to call. */
public class CloudClinicMainTest extends AppTestCase {

    @Test
    public void gridOpensDeskWithTodaysQueue() {
        // the grid shows nine entries and "more"; the cloud clinic is the tenth, on the more screen
        Activity desk = openFromHomeGrid("4");
        assertEquals(CloudClinicMainActivity.class, desk.getClass());
        awaitCall("mc.cloudAppointRecordService", "findToDoToday");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList(
                "今日接诊", "接诊医生", "赵强", "孙医生  心内科", "01", "呼叫")));
        assertTrue(server.requests("mc.cloudAppointRecordService", "findToDoToday").get(0).body.contains("1001"));
    }
}
