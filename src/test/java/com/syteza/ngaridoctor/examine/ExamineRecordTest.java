/*
 * Drives the exam records screen opened from home grid entry "7". The first test checks the exam
 * request list and the lab-test list, the rows they show and the doctor id in the exam request.
 * The second test switches to the 待检查 tab, opens an exam's detail, cancels it with a reason and
 * checks that the list reload keeps the selected tab. Each step waits for the named service call
 * before it reads the server's request log.
 */
package com.syteza.ngaridoctor.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syteza.ngaridoctor.recipe.RecipeTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Arrays;

import org.junit.Test;

/** The home grid's exam entry opens the exam and lab-test request lists. */
public class ExamineRecordTest extends RecipeTestCase {

    @Test
    public void gridOpensExamAndLabTestRequests() {
        Activity screen = openFromHomeGrid("7");
        assertEquals(ExamineRecordActivity.class, screen.getClass());
        // The screen requests both lists. The rows are checked only after both calls, so the texts
        // cover exam and lab-test data alike.
        awaitCall("eh.checkRequest", "findCheckListV2");
        awaitCall("eh.labRecordService", "findLabRecordListByDoctorIdAndStatus");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList(
                "王五", "胸部CT平扫", "待检查", "门诊楼三楼放射科")));
        // The first exam-list request must carry the logged-in doctor's id 1001 somewhere in its
        // body.
        assertTrue(server.requests("eh.checkRequest", "findCheckListV2").get(0).body.contains("1001"));
    }

    /** Cancelling an exam from the "待检查" tab reloads that tab's list, not all requests. */
    @Test
    public void cancelledExamReloadsSelectedTab() {
        Activity screen = openFromHomeGrid("7");
        awaitCall("eh.checkRequest", "findCheckListV2");
        // The tab's label may sit in a child view that has no click listener, so the loop below
        // climbs parents until it reaches the view that handles the click.
        View tab = findView(screen.findViewById(R.id.tabStrip), TextView.class, "待检查");
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        awaitCalls("eh.checkRequest", "findCheckListV2", 2);
        // The second list request is the tab's reload, and its second argument must be 1 for the
        // 待检查 tab.
        assertEquals(1, server.requests("eh.checkRequest", "findCheckListV2").get(1).args.get(1).asInt());
        assertEquals(ExaminationDetailActivity.class, tapAroundText("胸部CT平扫", R.id.layout_item).getClass());
        awaitCall("eh.checkRequest", "getDetailByCheckRequestId");
        touchText("取消检查");
        Activity cancel = driver.settle(2000);
        assertEquals(ExamineCancleActivity.class, cancel.getClass());
        ((EditText) cancel.findViewById(R.id.edtcontent)).setText("患者改期");
        touch(cancel.findViewById(R.id.llrigtht));
        awaitCall("eh.checkRequest", "cancelCheck");
        // Cancelling leads to a third list request. Its second argument is still 1, so the reload
        // keeps the selected tab instead of fetching every request.
        awaitCalls("eh.checkRequest", "findCheckListV2", 3);
        assertEquals(1, server.requests("eh.checkRequest", "findCheckListV2").get(2).args.get(1).asInt());
    }
}
