/*
 * Logs in, clears the recorded requests, opens the calendar route and checks that the screen made
 * its month-schedule, mark-read and day-follow-up calls and lists the day's follow-up patient.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.start.AppTestCase;

import java.util.List;

import org.junit.Test;

/** The workbench's calendar marks the month's visit days and lists the selected day's follow-up patients. */
public class CalendarTest extends AppTestCase {

    @Test
    public void showsTheMonthScheduleAndTodaysFollowUps() {
        Activity home = logInAsDoctor();
        // Requests made during login are dropped, so the counts of exactly 1 below cover only the
        // calendar's own calls.
        server.clearRequests();
        ARouter.getInstance().build("/patient/calendar").navigation(home);
        Activity screen = driver.settle(1000);
        assertEquals(CalendarActivity.class, screen.getClass());
        // Once the day's follow-ups have arrived, the month schedule and the mark-read call must
        // each already be recorded once.
        awaitCall("eh.followQueryService", "findFollowPatientByDate");
        assertEquals(1, server.requests("eh.followQueryService", "findMyScheduleWithMonth").size());
        assertEquals(1, server.requests("eh.followUpdateService", "setCreaterHasRead").size());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("日程"));
        // The manual follow-up count for the selected day and the patient's name both come from
        // the day's answer.
        assertTrue(texts.toString(), texts.contains("手动随访1人"));
        assertTrue(texts.toString(), texts.contains("孙随访"));
    }
}
