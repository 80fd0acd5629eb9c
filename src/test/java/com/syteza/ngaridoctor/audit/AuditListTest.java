package com.syteza.ngaridoctor.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;

import com.android.sys.component.list.PinnedSectionListView;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.start.AppTestCase;

import in.srain.cube.views.ptr.PtrFrameLayout;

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

    /** A full page of ten referrals waiting for audit, of patients name0 to name9. */
    private static String fullPage(String name) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            rows.append(i == 0 ? "" : ",").append("{\"transfer\":{\"transferId\":").append(410 + i).append(",\"mpiId\":\"mpi-").append(i)
                    .append("\",\"requestMpi\":\"\",\"transferStatus\":0,\"transferStatusText\":\"待审核\",\"transferType\":1,\"diagianName\":\"冠心病\","
                    + "\"targetDoctorText\":\"冯医生\",\"targetDepartText\":\"心外科\",\"targetOrganText\":\"第四医院\",\"requestDoctorText\":\"测试医生\","
                    + "\"requestTime\":\"2026-12-16 12:00:00\"},\"patient\":{\"patientName\":\"").append(name).append(i)
                    .append("\",\"patientSex\":\"2\",\"birthday\":\"1962-07-07\",\"patientTypeText\":\"医保\"}}");
        }
        return "{\"code\":200,\"msg\":\"\",\"body\":[" + rows + "]}";
    }

    /** Scrolling a full page to its end while a pull reloads the list waits for the new first page. */
    @Test
    public void scrollingToTheEndWhileAPullReloadsShowsTheNewFirstPage() throws Exception {
        server.setAnswer("ts.transferReviewService", "queryMCOTransfersByDoctorId", fullPage("病人"));
        try {
            Activity screen = openFromHomeGrid("21");
            awaitCall("ts.transferReviewService", "queryMCOTransfersByDoctorId");
            PtrFrameLayout frame = screen.findViewById(R.id.rotate_header_list_view_frame);
            PinnedSectionListView list = (PinnedSectionListView) findView(frame, PinnedSectionListView.class, null);
            frame.setDurationToClose(0); // the header moves at once: its scroller's clock stands still
            frame.setDurationToCloseHeader(0); // while the looper runs the scroller's own posts
            server.setAnswer("ts.transferReviewService", "queryMCOTransfersByDoctorId", fullPage("新病人"));
            server.setDelay("ts.transferReviewService", "queryMCOTransfersByDoctorId", 1500);
            frame.autoRefresh(); // as the doctor's pull does
            list.setSelection(list.getCount() - 1);
            driver.idle(200);
            java.lang.reflect.Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
            scroll.setAccessible(true);
            // the doctor's fling comes to rest at the list's end
            ((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            driver.idle(3000);
            awaitCalls("ts.transferReviewService", "queryMCOTransfersByDoctorId", 3);
            assertTrue(driver.texts().toString(), driver.texts().contains("新病人0"));
        } finally {
            server.setDelay("ts.transferReviewService", "queryMCOTransfersByDoctorId", 0);
            server.setAnswer("ts.transferReviewService", "queryMCOTransfersByDoctorId", null);
        }
    }
}
