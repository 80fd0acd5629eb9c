/*
 * Drives the home's patient tab. Each test sets followQueryService answers first and sets them
 * back to null in a finally block, so a failing test does not leave them for the next one. The
 * first test gets past the three guide pages of a first visit and checks the shortcuts and a
 * follow-up row. It then opens that row's plan and comes back, and finally opens the plan
 * templates and starts a new plan. The second test makes the month schedule fail and checks that
 * tapping today still asks for that day's counts.
 */
package com.syteza.ngaridoctor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.MaterialCalendarView;
import com.syteza.ngaridoctor.patient.AddFollowUpActivity;
import com.syteza.ngaridoctor.patient.FollowUpPlanActivity;
import com.syteza.ngaridoctor.patientnew.MyPatientBussActivity;
import com.syteza.ngaridoctor.start.AppTestCase;

import eh.entity.mpi.Patient;

import java.util.List;

import org.junit.Test;

/**
 * The patient tab, after its first-visit guide pages, shows its shortcuts and the day's follow-up calendar (followQueryService);
 * a follow-up row opens its plan for that patient; the 创建计划 shortcut shows the templates and starts a new plan.
 */
public class PatientTabTest extends AppTestCase {

    @Test
    public void showsShortcutsAndFollowUpCalendar() {
        // One follow-up patient and no visit or pre-visit patients.
        server.setAnswer("eh.followQueryService", "getTypeCount",
                "{\"code\":200,\"msg\":\"\",\"body\":{\"followPatient\":1,\"visitPatient\":0,\"preVisitPatient\":0}}");
        server.setAnswer("eh.followQueryService", "getModuleIds", "{\"code\":200,\"msg\":\"\",\"body\":[7]}");
        // A single row for 吴计划 in module 7, at stage 1 of 4. Its moduleName 术后随访 is the text
        // tapped later to open the plan.
        server.setAnswer("eh.followQueryService", "getDatePatients", "{\"code\":200,\"msg\":\"\",\"body\":[{\"name\":\"吴计划\","
                + "\"mpiId\":\"mpi-wu-plan\",\"planId\":\"plan-71\",\"moduleId\":7,\"moduleName\":\"术后随访\",\"moduleCount\":\"1\","
                + "\"nowStage\":\"1\",\"allStage\":\"4\",\"content\":\"复查伤口\",\"planEditable\":true,\"progressStatus\":0}]}");
        // Declared outside the try so that the assertions after the finally block can compare the
        // settled activity with this same home instance.
        HomeActivity home;
        try {
            home = (HomeActivity) logInAsDoctor();
            home.selectTab(HomeActivity.TAB_PATIENT);
            awaitCall("eh.followQueryService", "getTypeCount");
            // the first visit shows three guide pages, each tapped away
            assertEquals(MyPatientGuidPageOne.class, driver.settle(1000).getClass());
            // Each guide page is dismissed by a click on its content root. After the third page
            // the same home instance must be back in front.
            driver.current().findViewById(android.R.id.content).performClick();
            assertEquals(MyPatientGuidPageTwo.class, driver.settle(1000).getClass());
            driver.current().findViewById(android.R.id.content).performClick();
            assertEquals(MyPatientGuidPageThree.class, driver.settle(1000).getClass());
            driver.current().findViewById(android.R.id.content).performClick();
            assertEquals(home, driver.settle(1000));
            awaitCall("eh.followQueryService", "getDatePatients");
        } finally {
            // The answers are cleared once the follow-up list has been requested. The rows already
            // shown stay on screen for the checks below.
            server.setAnswer("eh.followQueryService", "getTypeCount", null);
            server.setAnswer("eh.followQueryService", "getModuleIds", null);
            server.setAnswer("eh.followQueryService", "getDatePatients", null);
        }
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("我的患者", "随访", "添加患者", "随访管理", "吴计划")));
        // getTypeCount's first argument is the doctor id, sent as text.
        assertEquals("1001", server.requests("eh.followQueryService", "getTypeCount").get(0).args.get(0).asText());

        touchText("术后随访"); // the row's plan, where it shows
        Activity plan = driver.settle(2000);
        assertEquals(FollowUpPlanActivity.class, plan.getClass());
        // The plan screen receives the patient as a serializable intent extra. Its name and mpiId
        // must match the tapped row's name and mpiId fields.
        Patient patient = (Patient) plan.getIntent().getSerializableExtra("patient");
        assertEquals("吴计划", patient.getPatientName());
        assertEquals("mpi-wu-plan", patient.getMpiId());
        // Backing out of the plan must return to the same home instance, not a new one.
        plan.onBackPressed();
        assertEquals(home, driver.settle(1000));

        touchText("创建计划");
        assertEquals(MyPatientBussActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.followQueryService", "findFormAndModuleWithLimitAndCount");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("高血压随访模板", "糖尿病随访模板", "(2)")));
        touchText("新建随访计划");
        assertEquals(AddFollowUpActivity.class, driver.settle(2000).getClass());
    }

    @Test
    public void picksADayWhenTheMonthScheduleFailed() {
        // A code of 500 with a message makes the month schedule request fail. The rest of the test
        // checks that the calendar still answers a day tap.
        server.setAnswer("eh.followQueryService", "findMyScheduleWithMonth", "{\"code\":500,\"msg\":\"服务繁忙\",\"body\":null}");
        try {
            HomeActivity home = (HomeActivity) logInAsDoctor();
            home.selectTab(HomeActivity.TAB_PATIENT);
            awaitCall("eh.followQueryService", "getTypeCount");
            // The guide pages are clicked away here without checking each page's class, unlike in
            // the first test.
            for (int i = 0; i < 3; i++) { // the first visit's guide pages
                driver.settle(1000).findViewById(android.R.id.content).performClick();
            }
            assertEquals(home, driver.settle(1000));
            awaitCall("eh.followQueryService", "findMyScheduleWithMonth");
            // The calendar is looked up by its type anywhere in the home's window.
            MaterialCalendarView calendar = (MaterialCalendarView) findView(home.getWindow().getDecorView(), MaterialCalendarView.class, null);
            CalendarDay today = calendar.getCurrentDate();
            // The day cell is the calendar TextView whose text is today's day number. Tapping it
            // selects today.
            findView(calendar, TextView.class, String.valueOf(today.getDay())).performClick(); // a day of the calendar
            // The second getTypeCount request is the one made for the tapped day. The first came
            // from opening the tab.
            awaitCalls("eh.followQueryService", "getTypeCount", 2);
            // CalendarDay counts months from 0, hence the +1. A month value of 2 is sent as 3, and
            // the parts are joined with hyphens without zero padding.
            assertEquals(today.getYear() + "-" + (today.getMonth() + 1) + "-" + today.getDay(),
                    server.requests("eh.followQueryService", "getTypeCount").get(1).args.get(1).asText());
        } finally {
            server.setAnswer("eh.followQueryService", "findMyScheduleWithMonth", null);
        }
    }
}
