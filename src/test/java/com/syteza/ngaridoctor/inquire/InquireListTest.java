/*
 * Checks that the first home-grid item opens the inquiry list once the consult status is fetched.
 * The list shows two tabs, filled from the unfinished and finished consult queries. With the
 * server's standing answers, the test logs in, taps the item and waits for both queries. It then
 * checks the patient names and complaints on screen, and that the doctor id 1001 is in the pending
 * request. A second test delays the pending query past the app's timeout and waits for the
 * connection-failed toast.
 */
package com.syteza.ngaridoctor.inquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** The home grid's online-inquiry entry opens the inquiry list with its pending and finished tabs. */
public class InquireListTest extends AppTestCase {

    @Test
    public void gridOpensPendingAndFinishedInquiries() {
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        assertTrue(gridItem(home.getWindow().getDecorView(), "0").performClick());
        // No status answer is set here, so the standing answer must send the tap to the list and
        // not to the guide.
        awaitCall("eh.consultSetService", "findDoctorConsultionStatus");
        Activity screen = driver.settle(3000);
        assertEquals(InquireAcitivity.class, screen.getClass());
        awaitCall("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId");
        awaitCall("consult.consultService", "findFinishedConsultAndPatientByDoctorId");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList(
                "未完成", "已结束", "李华", "咳嗽三天，夜间加重", "待处理", "王芳", "复查血压结果")));
        // Only the first recorded request is checked, so a later retry with other parameters would
        // go unseen.
        assertTrue(server.requests("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId")
                .get(0).body.contains("1001"));
    }

    /** A pending list that cannot be loaded says so. */
    @Test
    public void failedPendingListIsReported() {
        // held past the app's 15 s read timeout, so the request fails without an answer
        server.setDelay("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId", 16000);
        try {
            Activity home = logInAsDoctor();
            awaitCall("eh.scratchableService", "getScratchableOfDoctor");
            assertTrue(gridItem(home.getWindow().getDecorView(), "0").performClick());
            Activity screen = driver.settle(3000);
            assertEquals(InquireAcitivity.class, screen.getClass());
            String failed = screen.getString(R.string.net_error_connect_failed);
            // The reply comes after 16 s and the read timeout is 15 s, so the toast is due about
            // 15 s after the request; polling every 100 ms for up to 25 s leaves room for login
            // and screen changes.
            long end = System.currentTimeMillis() + 25000;
            while (!failed.equals(driver.lastToast()) && System.currentTimeMillis() < end) driver.idle(100);
            assertEquals(failed, driver.lastToast());
        } finally {
            // The delay is reset in finally so that later tests get prompt answers even if this
            // one fails.
            server.setDelay("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId", 0);
        }
    }
}
