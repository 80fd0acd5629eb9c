package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.start.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** Cancel one of my pending referral requests from its detail screen, with a reason. */
public class CancelTransferTest extends AppTestCase {

    @Test
    public void cancelsWithReason() {
        openFromHomeGrid("2");
        awaitCall("ts.transfer", "queryRequestTransferListWithMpiId");
        Activity detail = tapRowWithText("张三");
        awaitCall("ts.transfer", "getTransferAndAppointByIdNew");
        // touch sends a real down and up at the button's centre, so the view lying on top there
        // gets it, not only the button's listener.
        touch(detail.findViewById(R.id.btn_cancel));
        awaitCall("ts.transferService", "canCancelTransfer");
        Activity cancel = driver.settle(2000);
        assertEquals(CancelZhuanzhenActivity.class, cancel.getClass());

        cancel.findViewById(R.id.lblright).performClick();
        driver.idle(500);
        assertEquals("请输入取消原因", driver.lastToast());
        // No request may be logged yet, so the empty reason is caught before any network call.
        assertTrue(server.requests("ts.transfer", "cancelTransferInAddExc").isEmpty());

        ((EditText) cancel.findViewById(R.id.edtcontent)).setText("患者已在本院住院");
        cancel.findViewById(R.id.lblright).performClick();
        awaitCall("ts.transfer", "cancelTransferInAddExc");
        String sent = server.requests("ts.transfer", "cancelTransferInAddExc").get(0).args.toString();
        assertTrue(sent, sent.contains("患者已在本院住院") && sent.contains("101"));
        assertEquals("取消成功", driver.lastToast());
    }
}
