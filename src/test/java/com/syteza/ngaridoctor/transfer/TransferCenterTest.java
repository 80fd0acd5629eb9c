/*
 * Applies for a referral through a transfer centre. The route runs from the referral list's menu
 * popup to the centre doctor picker and then the centre form. On the form, the test checks the
 * leave prompt, the missing-patient prompt, the patient and diagnosis picks, and a photo list
 * emptied by the editor, then checks the create request body.
 */
package com.syteza.ngaridoctor.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.junit.Test;

/** Apply for a referral through a transfer centre, from the referral list's menu. */
public class TransferCenterTest extends AppTestCase {

    @Test
    public void appliesThroughTransferCentre() {
        Activity list = openFromHomeGrid("2");
        // The list's right title button opens a popup; idle(300) lets it show before the latest
        // popup is looked up.
        list.findViewById(R.id.right).performClick();
        driver.idle(300);
        shadowOf(driver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_transfer_center).performClick();
        assertEquals(SelectDoctorForTransferCenter.class, driver.settle(2000).getClass());
        awaitCall("basic.doctorService", "findTransferCenters");
        // The centre list is answered by findTransferCenters, awaited just above; the tap lands on
        // the list_item around the doctor's text.
        Activity form = tapAroundText("赵中心  主任医师", R.id.list_item);
        assertEquals(TransferCenterActivity.class, form.getClass());

        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // the back key asks before leaving the form
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        driver.idle(300);
        tapDialogButton("继续填写");
        // 继续填写 keeps the same form instance on top.
        assertEquals(form, driver.settle(1000));

        touchText("提交申请"); // no patient yet
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("请选择患者"));
        tapDialogButton("确认");
        assertEquals(SelectPatientActivity.class, driver.settle(2000).getClass());
        assertEquals(form, pickUsedPatient("孙七"));
        // The diagnosis is searched as 高血压 through findDiseasByNameOrCode, and 原发性高血压 is the entry
        // picked.
        assertEquals(form, pickDiagnosis("高血压", "findDiseasByNameOrCode", "原发性高血压"));
        ((EditText) form.findViewById(R.id.edtpatientcondition)).setText("血压控制不佳");
        EventBus.getDefault().post(new PhotoMarkEditEvent(new ArrayList<>())); // the photo editor hands back a list with every photo deleted
        driver.settle(500); // the grid, sized to its rows again, lays out with its plus cell
        // With no photos left, the grid holds a single child, the plus cell.
        assertEquals(1, ((GridView) form.findViewById(R.id.module_gv)).getChildCount());
        touchText("提交申请");
        awaitCall("ts.transfer", "createTransferAdd");
        String body = server.requests("ts.transfer", "createTransferAdd").get(0).body;
        // The body must carry the patient mpi-sun, 3001, the picked diagnosis and the typed
        // condition.
        assertTrue(body, body.contains("mpi-sun") && body.contains("3001") && body.contains("原发性高血压") && body.contains("血压控制不佳"));
    }
}
