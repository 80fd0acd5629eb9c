package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.start.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

/** D1: browse my referral requests and the referrals I received, from the home grid. */
public class TransferListTest extends AppTestCase {

    @Test
    public void listsRequestedAndReceivedReferrals() {
        Activity screen = openFromHomeGrid("2");
        assertEquals(TransferActivity.class, screen.getClass());
        awaitCall("ts.transfer", "queryRequestTransferListWithMpiId");
        awaitCall("ts.transfer", "queryTransferListWithMpiId");
        assertTrue(driver.texts().toString(), driver.texts().contains("张三"));
        assertTrue(driver.texts().toString(), driver.texts().contains("李医生"));
    }
}
