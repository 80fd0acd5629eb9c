/*
 * Checks the referral list screen opened from the home grid: both tabs load, and the requests
 * tab's filter works while the full list is still slow to come. The filter test installs a delay
 * and a one-row answer, and resets both in a finally block.
 */
package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.start.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** Browse my referral requests and the referrals I received, from the home grid. */
public class TransferListTest extends AppTestCase {

    @Test
    public void listsRequestedAndReceivedReferrals() {
        Activity screen = openFromHomeGrid("2");
        assertEquals(TransferActivity.class, screen.getClass());
        awaitCall("ts.transfer", "queryRequestTransferListWithMpiId");
        awaitCall("ts.transfer", "queryTransferListWithMpiId");
        assertTrue(driver.texts().toString(), driver.texts().contains("张三"));
        // 张三 is a patient from my requests; 李医生 appears in the received list.
        assertTrue(driver.texts().toString(), driver.texts().contains("李医生"));
    }

    /** My requests filtered to the unhandled ones, picked while the full list is still on its way, show only those. */
    @Test
    public void filtersRequestsWhileListLoads() {
        server.setDelay("ts.transfer", "queryRequestTransferListWithMpiId", 8000); // the full list is slow to come
        try {
            openFromHomeGrid("2");
            // Set back to 0 once the screen has opened, so the filtered request is answered before
            // the slow full list.
            server.setDelay("ts.transfer", "queryRequestTransferListWithMpiId", 0);
            // Later answers list only referral 103 for 孙七; the check below needs 张三, who is shown
            // by the full list, to be absent.
            server.setAnswer("ts.transfer", "queryRequestTransferListWithMpiId", "{\"code\":200,\"msg\":\"\",\"body\":{\"unfinished\":[],"
                    + "\"completed\":[{\"transfer\":{\"transferId\":103,\"mpiId\":\"mpi-sun\",\"requestMpi\":\"\",\"transferStatus\":0,"
                    + "\"transferStatusText\":\"待处理\",\"transferType\":1,\"diagianName\":\"冠心病\",\"targetDoctorText\":\"李医生\","
                    + "\"requestDoctorText\":\"测试医生\",\"requestTime\":\"2026-12-16 11:00:00\"},\"patient\":{\"patientName\":\"孙七\","
                    + "\"patientSex\":\"1\",\"birthday\":\"1970-02-02\",\"patientType\":\"1\",\"patientTypeText\":\"自费\"}}]}}");
            tapText("我的申请"); // the tab's title opens its filter
            // The 未处理 label is looked up inside the filter popup that the tab title opened.
            View unhandled = findView(shadowOf(driver.app()).getLatestPopupWindow().getContentView(), TextView.class, "未处理");
            while (!unhandled.hasOnClickListeners()) unhandled = (View) unhandled.getParent();
            unhandled.performClick();
            awaitCalls("ts.transfer", "queryRequestTransferListWithMpiId", 2); // the filtered list, then the full one
            // After both answers have arrived, the list must still be the filtered one: it holds
            // 孙七 and not 张三.
            assertTrue(driver.texts().toString(), driver.texts().contains("孙七") && !driver.texts().contains("张三"));
            Activity detail = tapRowWithText("孙七");
            assertEquals(TransferDetailActivity.class, detail.getClass());
            // The row opens the detail for referral 103; a missing extra reads as 0 and fails.
            assertEquals(103, detail.getIntent().getIntExtra("transferid", 0));
        } finally {
            server.setDelay("ts.transfer", "queryRequestTransferListWithMpiId", 0);
            server.setAnswer("ts.transfer", "queryRequestTransferListWithMpiId", null);
        }
    }
}
