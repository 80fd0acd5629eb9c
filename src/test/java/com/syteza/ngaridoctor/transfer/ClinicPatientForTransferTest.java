package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.start.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;

/** Today's referral patients, opened by route as the message list's "today's visits" entry does. */
public class ClinicPatientForTransferTest extends AppTestCase {

    @Test
    public void listsTodaysReferralPatients() {
        Activity home = logInAsDoctor();
        // The home screen is the navigation's context, so the list opens above it.
        ARouter.getInstance().build("/transfer/clinicpatientfortransfer").withInt("type", 2).navigation(home);
        Activity screen = driver.settle(2000);
        assertEquals(ClinicPatientForTransferActivity.class, screen.getClass());
        // The list fills only when this call's answer reaches the screen, so the text checks
        // follow it.
        awaitCall("ts.transfer", "findTodayTransferByTargetDoctorAndLimit");
        assertTrue(driver.texts().toString(), driver.texts().contains("陈十"));
        assertTrue(driver.texts().toString(), driver.texts().contains("您有1位转诊患者今日来院就诊"));
    }
}
