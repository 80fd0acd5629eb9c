/*
 * Opens the cloud-clinic desk from grid link "4" and uses its ll_right button to reach
 * CloudClinicHistoryRecordActivity. The first test checks the requested-clinic records shown and
 * that the request carries doctor 1001. The second slows findRequestClinicRecord, switches tabs
 * while a load is still pending, and counts one patient name on the requested page. That count
 * checks that the stale load's rows are not added to the newer tab's list.
 */
package com.syteza.ngaridoctor.remoteclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Arrays;

import org.junit.Test;

/** From the cloud-clinic desk the doctor opens the history of the clinics he requested. */
public class CloudClinicHistoryTest extends AppTestCase {

    @Test
    public void deskOpensRequestedClinicHistory() {
        Activity desk = openFromHomeGrid("4");
        desk.findViewById(R.id.ll_right).performClick();
        Activity history = driver.settle(3000);
        assertEquals(CloudClinicHistoryRecordActivity.class, history.getClass());
        awaitCall("mc.cloudAppointRecordService", "findRequestClinicRecord");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList(
                "未完成", "钱丽", "目标医生", "周医生  神经内科", "2026-12-18 09:00:00")));
        assertTrue(server.requests("mc.cloudAppointRecordService", "findRequestClinicRecord").get(0).body.contains("1001"));
    }

    @Test
    public void statusTabShowsItsOwnRecordsWhenTheTabChangesDuringALoad() {
        Activity desk = openFromHomeGrid("4");
        desk.findViewById(R.id.ll_right).performClick();
        Activity history = driver.settle(3000);
        awaitCall("mc.cloudAppointRecordService", "findRequestClinicRecord");
        View requested = null;
        // The requested-records page is found among the activity's fragments by type; its view is
        // the root for the tab taps and the count.
        for (Fragment page : ((FragmentActivity) history).getSupportFragmentManager().getFragments()) {
            if (page instanceof CloudClinicHistoryApplyRecordFragment) requested = page.getView();
        }
        // the order-pay tab is still loading when the doctor moves on to the unfinished tab
        server.setDelay("mc.cloudAppointRecordService", "findRequestClinicRecord", 1500);
        try {
            findView(requested, TextView.class, "订单支付").performClick();
            driver.idle(300);
            findView(requested, TextView.class, "未完成").performClick();
            // Waits for three requests: the first load, then the order-pay tab, then the
            // unfinished tab.
            awaitCalls("mc.cloudAppointRecordService", "findRequestClinicRecord", 3);
        } finally {
            server.setDelay("mc.cloudAppointRecordService", "findRequestClinicRecord", 0);
        }
        // The third request's arguments must begin with 1001 and 2, the unfinished tab's
        // arguments.
        assertTrue(server.requests("mc.cloudAppointRecordService", "findRequestClinicRecord").get(2).args.toString().startsWith("[1001,2,"));
        // Exactly one visible match: the late order-pay answer must not add its rows, and the
        // unfinished list must not be empty.
        assertEquals(1, count(requested, "钱丽"));
    }

    /** How many visible text views under root show exactly the given text. */
    private static int count(View view, String text) {
        // A view that is not visible ends the descent, so rows of a hidden tab or list count zero.
        if (view.getVisibility() != View.VISIBLE) return 0;
        // contentEquals compares characters with any CharSequence, so styled texts also match.
        int found = view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found += count(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
