package com.syteza.ngaridoctor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.ngaridoctor.start.AppTestCase;

import java.util.List;

import org.junit.Test;

/** B5: the patient tab, after its first-visit guide pages, shows its shortcuts and the day's follow-up calendar (followQueryService). */
public class PatientTabTest extends AppTestCase {

    @Test
    public void showsShortcutsAndFollowUpCalendar() {
        HomeActivity home = (HomeActivity) logInAsDoctor();
        home.selectTab(HomeActivity.TAB_PATIENT);
        awaitCall("eh.followQueryService", "getTypeCount");
        // the first visit shows three guide pages, each tapped away
        assertEquals(MyPatientGuidPageOne.class, driver.settle(1000).getClass());
        driver.current().findViewById(android.R.id.content).performClick();
        assertEquals(MyPatientGuidPageTwo.class, driver.settle(1000).getClass());
        driver.current().findViewById(android.R.id.content).performClick();
        assertEquals(MyPatientGuidPageThree.class, driver.settle(1000).getClass());
        driver.current().findViewById(android.R.id.content).performClick();
        assertEquals(home, driver.settle(1000));
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("我的患者", "随访", "添加患者", "随访管理")));
        assertEquals("1001", server.requests("eh.followQueryService", "getTypeCount").get(0).args.get(0).asText());
    }
}
