/*
 * Checks the exam and lab request screens reached from the home grid's entry "7" and from a system
 * message. The recursive examList search finds the exam list among the screen's views. A shared
 * helper stubs a lab record with no patient and opens its detail, and two tests build on it: one
 * checks that tapping the patient area stays put, the other that a refused cancel stays on the
 * cancel screen.
 */
package com.syteza.ngaridoctor.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.syteza.ngaridoctor.recipe.RecipeTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Arrays;

import org.junit.Test;

/** A row of the exam request list opens the request's detail with its cancel button. */
public class ExaminationDetailTest extends RecipeTestCase {

    /**
     * Searches the view tree depth-first and returns the first ListView whose adapter is an
     * ExaminationItemAdapter, or null when the tree has none.
     */
    private static ListView examList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof ExaminationItemAdapter) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = examList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void rowOpensRequestDetail() {
        Activity list = openFromHomeGrid("7");
        awaitCall("eh.checkRequest", "findCheckListV2");
        // The first row's item layout takes the click, not the row view itself.
        examList(list.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.layout_item).performClick();
        assertEquals(ExaminationDetailActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.checkRequest", "getDetailByCheckRequestId");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList(
                "检查预约单", "王五", "男", "胸部CT平扫", "胸部", "肺部感染", "状态：待检查", "取消检查")));
        // The detail request carries the row's request id, 701.
        assertTrue(server.requests("eh.checkRequest", "getDetailByCheckRequestId").get(0).body.contains("701"));
        touchText("取消检查");
        assertEquals(ExamineCancleActivity.class, driver.settle(2000).getClass());
    }

    @Test
    public void examMessageOpensRequestDetail() {
        // A type-7 message with request id 701 opens the same detail screen as the list row.
        assertEquals(ExaminationDetailActivity.class, openSystemMessage(7, "检查", "检查预约成功", "王五的胸部CT平扫已预约", 701).getClass());
        awaitCall("eh.checkRequest", "getDetailByCheckRequestId");
        assertTrue(driver.texts().toString(), driver.texts().contains("胸部CT平扫"));
    }

    /** Opens the lab record of the list's "检验" tab, answered as one awaiting its test and with no patient attached. */
    private Activity openLabDetail() {
        // Status 2 and a checkDate in 2099 make the record one still awaiting its test; the answer
        // has no patient object.
        server.setAnswer("eh.labRecordService", "getLabRecordDetailByLabrecordId", "{\"code\":200,\"msg\":\"\",\"body\":{\"labRecordInfo\":"
                + "{\"labRecordId\":801,\"status\":2,\"labItemName\":\"血常规\",\"checkDate\":\"2099-12-05 09:00:00\",\"labAddress\":\"检验科一楼\"}}}");
        openFromHomeGrid("7");
        tapText("检验");
        // Tapping the row opens the lab detail at once and returns that activity.
        Activity detail = tapAroundText("赵六", R.id.layout_item);
        assertEquals(ExaminationTestDetailActivity.class, detail.getClass());
        awaitCall("eh.labRecordService", "getLabRecordDetailByLabrecordId");
        return detail;
    }

    @Test
    public void labRecordWithoutPatientKeepsDetailOnPatientTap() {
        try {
            Activity detail = openLabDetail();
            touch(detail.findViewById(R.id.llpatientInfo));
            // With no patient in the record, touching the patient area keeps the detail in front.
            assertEquals(detail, driver.settle(1000));
        } finally {
            server.setAnswer("eh.labRecordService", "getLabRecordDetailByLabrecordId", null);
        }
    }

    @Test
    public void refusedLabCancelKeepsCancelScreen() {
        // The cancel call answers false, meaning the server refused the cancel.
        server.setAnswer("eh.labRecordService", "cancelLabRecord", "{\"code\":200,\"msg\":\"\",\"body\":false}");
        try {
            openLabDetail();
            touchText("取消检验");
            Activity cancel = driver.settle(2000);
            assertEquals(ExamineCancleActivity.class, cancel.getClass());
            ((EditText) cancel.findViewById(R.id.edtcontent)).setText("患者改期");
            touch(cancel.findViewById(R.id.llrigtht));
            awaitCall("eh.labRecordService", "cancelLabRecord");
            // After the refused cancel the screen stays, and the toast is not the success message.
            assertEquals(cancel, driver.settle(1000));
            assertTrue(driver.lastToast(), !"取消成功".equals(driver.lastToast()));
        } finally {
            // Both overrides are cleared so later tests get the default lab answers.
            server.setAnswer("eh.labRecordService", "getLabRecordDetailByLabrecordId", null);
            server.setAnswer("eh.labRecordService", "cancelLabRecord", null);
        }
    }
}
