/*
 * Walks from the home grid to a referral the doctor received, refuses it with a reason picked from
 * the list, and checks what is sent. The server's detail answer is replaced by RECEIVED before the
 * walk. It is set back to null in a finally block, so the canned answer does not outlast this test
 * even when an assertion fails.
 */
package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.start.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** Refuse a referral sent to me, from its detail screen, with a stock reason. */
public class RefuseTransferTest extends AppTestCase {

    /**
     * Detail answer for referral 102, sent by doctor 2002 to doctor 1001, for patient 王五; the
     * refusal request checked at the end must carry this 102.
     */
    private static final String RECEIVED = "{\"code\":200,\"msg\":\"\",\"body\":{\"transfer\":{\"transferId\":102,"
            + "\"mpiId\":\"mpi-wang\",\"requestMpi\":\"\",\"transferStatus\":0,\"transferType\":1,\"diagianName\":\"糖尿病\","
            + "\"requestDoctor\":2002,\"requestDoctorText\":\"王医生\",\"targetDoctor\":1001,\"requestTime\":\"2026-12-16 10:00:00\"},"
            + "\"patient\":{\"patientName\":\"王五\",\"patientSex\":\"2\",\"birthday\":\"1970-05-01\",\"mpiId\":\"mpi-wang\"},"
            + "\"requestDoctor\":{\"doctorId\":2002,\"name\":\"王医生\",\"organ\":2,\"organProfession\":20,\"teams\":false},"
            + "\"targetDoctor\":{\"doctorId\":1001,\"name\":\"测试医生\",\"teams\":false},\"appointRecords\":[],\"cdrOtherdocs\":[]}}";

    @Test
    public void refusesWithStockReason() {
        // Installed before any navigation because the detail screen asks for
        // getTransferAndAppointByIdNew as soon as it opens.
        server.setAnswer("ts.transfer", "getTransferAndAppointByIdNew", RECEIVED);
        try {
            refuse();
        } finally {
            server.setAnswer("ts.transfer", "getTransferAndAppointByIdNew", null);
        }
    }

    private void refuse() {
        openFromHomeGrid("2");
        // The received-referrals tab is loaded by queryTransferListWithMpiId, which is awaited
        // before the 王五 row is tapped.
        tapText("我的转诊");
        awaitCall("ts.transfer", "queryTransferListWithMpiId");
        Activity detail = tapRowWithText("王五");
        assertEquals(TransferDetailActivity.class, detail.getClass());
        awaitCall("ts.transfer", "getTransferAndAppointByIdNew");
        touch(detail.findViewById(R.id.btn_refuse));
        Activity refuse = driver.settle(2000);
        assertEquals(RefuseTransferActivity.class, refuse.getClass());
        // The stock reasons come from refuseTransferDic, so the reason row can only be tapped
        // after this call is answered.
        awaitCall("ts.transfer", "refuseTransferDic");

        // Tapping a stock reason copies its text into the edtcontent box; the next line reads the
        // box back.
        tapRowWithText("床位已满");
        assertEquals("床位已满", ((EditText) refuse.findViewById(R.id.edtcontent)).getText().toString());
        tapText("确定");
        awaitCall("ts.transfer", "refuseTransferAddExc");
        // The args of the first recorded refusal are read as text; they must hold both the reason
        // and the id 102 from RECEIVED, and the whole text becomes the failure message.
        String sent = server.requests("ts.transfer", "refuseTransferAddExc").get(0).args.toString();
        assertTrue(sent, sent.contains("床位已满") && sent.contains("102"));
    }
}
