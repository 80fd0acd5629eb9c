/*
 * Opens a referral the doctor requested from the referral list and checks the detail's call, texts
 * and back navigation. A second test swaps in an accepted extra-slot answer and checks that the
 * visit address is still shown after a round trip to the medical record. The swapped answer is
 * reset in a finally block.
 */
package com.syteza.ngaridoctor.transfer;

import com.syteza.ngaridoctor.start.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;

/** Open one of my referral requests from the referral list and read its details. */
public class TransferDetailTest extends AppTestCase {

    @Test
    public void showsRequestDetails() {
        openFromHomeGrid("2");
        // The requests tab is loaded by queryRequestTransferListWithMpiId; 张三's row exists only
        // once this call is answered.
        awaitCall("ts.transfer", "queryRequestTransferListWithMpiId");
        Activity detail = tapRowWithText("张三");
        assertEquals(TransferDetailActivity.class, detail.getClass());
        awaitCall("ts.transfer", "getTransferAndAppointByIdNew");
        // The detail call's args, as JSON text, are the referral id 101 followed by 1001.
        assertEquals("[101,1001]", server.requests("ts.transfer", "getTransferAndAppointByIdNew").get(0).args.toString());
        assertTrue(driver.texts().toString(), driver.texts().contains("张三"));
        assertTrue(driver.texts().toString(), driver.texts().contains("高血压"));
        assertTrue(driver.texts().toString(), driver.texts().contains("反复头晕三月"));
        // Each check passes the whole list of on-screen texts as its failure message.
        assertTrue(driver.texts().toString(), driver.texts().contains("状态：待处理"));
        touchText("返回");
        // The title bar's 返回 goes back to the referral list screen.
        assertEquals(TransferActivity.class, driver.settle(2000).getClass());
    }

    /** An accepted extra-slot request shows its visit, also on coming back to it from the patient's medical record. */
    @Test
    public void showsAcceptedVisitOnReturn() {
        // The answer has transferResult 1, isAdd true and a confirmClinicAddr, which is the
        // address the detail must show.
        server.setAnswer("ts.transfer", "getTransferAndAppointByIdNew", "{\"code\":200,\"msg\":\"\",\"body\":{\"transfer\":{\"transferId\":101,"
                + "\"mpiId\":\"mpi-zhang\",\"requestMpi\":\"\",\"transferStatus\":2,\"transferResult\":1,\"transferResultType\":1,"
                + "\"isAdd\":true,\"transferType\":1,\"diagianName\":\"高血压\",\"patientCondition\":\"反复头晕三月\",\"targetDoctor\":2001,"
                + "\"targetDoctorText\":\"李医生\",\"requestDoctor\":1001,\"requestDoctorText\":\"测试医生\",\"requestTime\":\"2026-12-16 09:30:00\","
                + "\"confirmOrganText\":\"第一医院\",\"confirmDoctorText\":\"李医生\",\"confirmClinicAddr\":\"门诊楼3楼心内科\","
                + "\"confirmClinicTime\":\"2026-12-20 09:30:00\",\"clinicPrice\":50},"
                + "\"patient\":{\"patientName\":\"张三\",\"patientSex\":\"1\",\"birthday\":\"1960-01-01\",\"mpiId\":\"mpi-zhang\"},"
                + "\"targetDoctor\":{\"doctorId\":2001,\"name\":\"李医生\",\"teams\":false},"
                + "\"requestDoctor\":{\"doctorId\":1001,\"name\":\"测试医生\",\"organ\":1,\"organProfession\":10,\"teams\":false},"
                + "\"cdrOtherdocs\":[]}}"); // an extra slot: no appointment record
        try {
            openFromHomeGrid("2");
            awaitCall("ts.transfer", "queryRequestTransferListWithMpiId");
            Activity detail = tapRowWithText("张三");
            awaitCall("ts.transfer", "getTransferAndAppointByIdNew");
            assertTrue(driver.texts().toString(), driver.texts().contains("门诊楼3楼心内科"));

            // Opens the medical record screen, which is left again with the back key below.
            tapText("电子病历");
            Activity record = driver.settle(2000);
            // Back is sent as a down then an up event, as a real key press would be; by default an
            // Activity acts on back when the key goes up.
            record.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            record.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Going back must reach the same detail instance, and the visit address must still be
            // shown after the return.
            assertEquals(detail, driver.settle(2000));
            assertTrue(driver.texts().toString(), driver.texts().contains("门诊楼3楼心内科"));
        } finally {
            server.setAnswer("ts.transfer", "getTransferAndAppointByIdNew", null);
        }
    }
}
