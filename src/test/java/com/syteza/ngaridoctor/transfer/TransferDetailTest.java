package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.start.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

/** D5: open one of my referral requests from the referral list and read its details. */
public class TransferDetailTest extends AppTestCase {

    @Test
    public void showsRequestDetails() {
        openFromHomeGrid("2");
        awaitCall("ts.transfer", "queryRequestTransferListWithMpiId");
        Activity detail = tapRowWithText("张三");
        assertEquals(TransferDetailActivity.class, detail.getClass());
        awaitCall("ts.transfer", "getTransferAndAppointByIdNew");
        assertEquals("[101,1001]", server.requests("ts.transfer", "getTransferAndAppointByIdNew").get(0).args.toString());
        assertTrue(driver.texts().toString(), driver.texts().contains("张三"));
        assertTrue(driver.texts().toString(), driver.texts().contains("高血压"));
        assertTrue(driver.texts().toString(), driver.texts().contains("反复头晕三月"));
        assertTrue(driver.texts().toString(), driver.texts().contains("状态：待处理"));
        touchText("返回");
        assertEquals(TransferActivity.class, driver.settle(2000).getClass());
    }
}
