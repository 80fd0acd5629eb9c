package com.syteza.ngaridoctor.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/** The referral requests waiting for my audit, from the home grid. */
public class AuditListTest extends AppTestCase {

    @Test
    public void listsReferralsToAudit() {
        Activity screen = openFromHomeGrid("21");
        assertEquals(AuditActivity.class, screen.getClass());
        awaitCall("ts.transferReviewService", "queryMCOTransfersByDoctorId");
        assertTrue(driver.texts().toString(), driver.texts().contains("郑九"));
        assertTrue(driver.texts().toString(), driver.texts().contains("冠心病"));
    }

    /** A referral waiting for my audit names the doctor it goes to. */
    @Test
    public void namesTargetDoctorOfReferralToAudit() {
        openFromHomeGrid("21");
        awaitCall("ts.transferReviewService", "queryMCOTransfersByDoctorId");
        assertTrue(driver.texts().toString(), driver.texts().contains("冯医生"));
    }
}
