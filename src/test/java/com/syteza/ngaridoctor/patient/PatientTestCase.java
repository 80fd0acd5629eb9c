package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.home.MyPatientGuidPageThree;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

/** Base of the patient jobs' tests: the patient tab, reached as a user does, past its first-visit guide. */
public abstract class PatientTestCase extends AppTestCase {

    /** Logs in, opens the patient tab, taps its three guide pages away and taps the shortcut with the given id. */
    protected Activity openPatientShortcut(int shortcutId) {
        HomeActivity home = (HomeActivity) logInAsDoctor();
        home.selectTab(HomeActivity.TAB_PATIENT);
        awaitCall("eh.followQueryService", "getTypeCount");
        for (int page = 0; page < 3; page++) {
            Activity guide = driver.settle(1000);
            guide.findViewById(android.R.id.content).performClick();
            if (guide instanceof MyPatientGuidPageThree) break;
        }
        assertEquals(home, driver.settle(1000));
        home.findViewById(shortcutId).performClick();
        return driver.settle(3000);
    }

    /** A doctor whose chosen home grid holds the patient jobs' items: 签约 (10), 随访 (11), 排行榜 (18). */
    static final String GRID = "{\"code\":200,\"msg\":\"\",\"body\":["
            + "{\"boxTxt\":\"签约\",\"boxLink\":\"10\",\"linkType\":\"3\",\"boxIcon\":\"\",\"used\":true,\"orderNum\":1},"
            + "{\"boxTxt\":\"随访\",\"boxLink\":\"11\",\"linkType\":\"3\",\"boxIcon\":\"\",\"used\":true,\"orderNum\":2},"
            + "{\"boxTxt\":\"排行榜\",\"boxLink\":\"18\",\"linkType\":\"3\",\"boxIcon\":\"\",\"used\":true,\"orderNum\":3}]}";

    /** Logs in as that doctor and taps the home grid item with the given code; returns the screen reached. */
    protected Activity openFromPatientGrid(String code) {
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", GRID);
        try {
            return openFromHomeGrid(code);
        } finally {
            server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", null);
        }
    }

    /** From the patient tab's my-patients shortcut, the label "慢病随访", then the row of 赵慢病: the profile. */
    protected Activity openProfile() {
        openPatientShortcut(R.id.ll_mypatient);
        awaitCall("eh.relationDoctor", "getLabelGroup");
        tapText("慢病随访");
        driver.settle(2000);
        awaitCall("eh.relationDoctor", "findPatientByLabelAndDoctorIdWidthPageForFollow");
        tapText("赵慢病");
        assertEquals(PatientInfoActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.relationDoctor", "getPatientRelation");
        return driver.current();
    }
}
