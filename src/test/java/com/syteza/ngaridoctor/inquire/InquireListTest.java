package com.syteza.ngaridoctor.inquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/** The home grid's online-inquiry entry opens the inquiry list with its pending and finished tabs. */
public class InquireListTest extends AppTestCase {

    @Test
    public void gridOpensPendingAndFinishedInquiries() {
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        assertTrue(gridItem(home.getWindow().getDecorView(), "0").performClick());
        awaitCall("eh.consultSetService", "findDoctorConsultionStatus");
        Activity screen = driver.settle(3000);
        assertEquals(InquireAcitivity.class, screen.getClass());
        awaitCall("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId");
        awaitCall("consult.consultService", "findFinishedConsultAndPatientByDoctorId");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList(
                "未完成", "已结束", "李华", "咳嗽三天，夜间加重", "待处理", "王芳", "复查血压结果")));
        assertTrue(server.requests("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId")
                .get(0).body.contains("1001"));
    }
}
