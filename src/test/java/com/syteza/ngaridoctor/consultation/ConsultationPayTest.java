/*
 * Covers consultations that need payment. PAID_REQUEST replaces the requested list with one unpaid
 * consultation 303, and openPayDetail taps its row and checks the pay detail request. The pay test
 * follows the pay channel popup to the QR code screen; the refund test also swaps the detail for
 * the paid version from paidDetail. The third test marks a received consultation as charged and
 * its detail as a failed refund. read loads the base answers from the test data folder, and each
 * override is cleared in finally.
 */
package com.syteza.ngaridoctor.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.syteza.ngaridoctor.consultation.payment.ConsultationCancelAndRefundRequestActivity;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.publicmodule.pay.PayActivityByQrCode;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/**
 * A paid consultation that the doctor requested opens from the list as its pay detail; the
 * doctor pays by a scanned QR code (the stand-in's payment stays unpaid), or cancels a paid one
 * and asks for the refund.
 */
public class ConsultationPayTest extends AppTestCase {

    /**
     * One unfinished consultation, id 303, charged (ischarge 1) and at status -1, with one pending
     * result 3031 for the invited doctor; the completed list is empty.
     */
    private static final String PAID_REQUEST = "{\"code\":200,\"msg\":\"\",\"body\":{\"unfinished\":[{\"meetClinic\":{\"meetClinicId\":303,"
            + "\"meetClinicType\":1,\"ischarge\":1,\"requestTime\":\"2026-12-12 10:00:00\",\"patientCondition\":\"胸闷气短三月\","
            + "\"meetClinicStatus\":-1,\"meetClinicStatusText\":\"待支付\"},\"patient\":{\"mpiId\":\"p303\",\"patientName\":\"周八\","
            + "\"patientSex\":\"1\",\"birthday\":\"1968-07-08\",\"patientType\":\"1\",\"patientTypeText\":\"自费\",\"signFlag\":false},"
            + "\"meetClinicResults\":[{\"meetClinicResultId\":3031,\"meetClinicId\":303,\"targetDoctor\":2010,\"targetDoctorText\":\"赵敏\","
            + "\"exeStatus\":0}]}],\"completed\":[]}}";

    /** Opens the requested consultations from the home grid and taps the paid one. */
    private Activity openPayDetail() {
        Activity home = logInAsDoctor();
        gridItem(home.getWindow().getDecorView(), "3").performClick();
        driver.settle(3000);
        awaitCall("mc.meetClinic", "findMeetClinicRequest");
        // The charged consultation's row opens the pay detail instead of the plain detail.
        Activity detail = tapRowWithText("周八");
        assertEquals(ConsultationPayDetailActivity.class, detail.getClass());
        awaitCall("mc.meetClinicPayDetailService", "getPayMeetClinicDetail");
        // The pay detail request's arguments are the consultation id 303, then 1001 and 0, in that
        // order.
        assertEquals("[303,1001,0]", server.requests("mc.meetClinicPayDetailService", "getPayMeetClinicDetail").get(0).args.toString());
        return detail;
    }

    @Test
    public void paysByScannedQrCode() {
        server.setAnswer("mc.meetClinic", "findMeetClinicRequest", PAID_REQUEST);
        try {
            Activity detail = openPayDetail();
            assertTrue(driver.texts().toString(), driver.texts().contains("周八") && driver.texts().contains("赵敏"));
            // The pay button first fetches the pay channels, then shows a popup whose btn_pay
            // starts the QR payment.
            touchText("支付会诊费用");
            awaitCall("mc.meetClinicPayService", "getPayChannel");
            android.widget.Button payButton = org.robolectric.Shadows.shadowOf(driver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pay);
            assertEquals("立即支付", payButton.getText().toString());
            payButton.performClick();
            Activity pay = driver.settle(2000);
            assertEquals(PayActivityByQrCode.class, pay.getClass());
            awaitCall("eh.meetClinicFeeService", "getUrlByMeetclinicId");
            // The QR url request's first argument, read as text, is the consultation id.
            assertEquals("303", server.requests("eh.meetClinicFeeService", "getUrlByMeetclinicId").get(0).args.get(0).asText());
            ImageView qr = pay.findViewById(R.id.iv_qr_code);
            // The QR code is drawn as a bitmap on the image view, so a BitmapDrawable holding a
            // bitmap shows a code was generated.
            assertTrue(qr.getDrawable() instanceof BitmapDrawable);
            assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
            // The pay screen asks getPayFlag for the payment state.
            awaitCall("mc.meetClinicPayService", "getPayFlag");
            assertEquals(pay, driver.settle(500)); // unpaid: the code stays on screen
        } finally {
            server.setAnswer("mc.meetClinic", "findMeetClinicRequest", null);
        }
    }

    @Test
    public void cancelsAndAsksForRefund() {
        server.setAnswer("mc.meetClinic", "findMeetClinicRequest", PAID_REQUEST);
        try {
            // paidDetail turns the default unpaid detail into status 0, so the cancel-and-refund
            // action is offered.
            server.setAnswer("mc.meetClinicPayDetailService", "getPayMeetClinicDetail", paidDetail());
            Activity detail = openPayDetail();
            touchText("取消并退款");
            Activity refund = driver.settle(2000);
            assertEquals(ConsultationCancelAndRefundRequestActivity.class, refund.getClass());
            assertFalse(findView(refund.getWindow().getDecorView(), android.widget.TextView.class, "确认").isEnabled()); // no reason yet

            ((EditText) refund.findViewById(R.id.et_cancel_reason)).setText("患者已转院");
            // tapAction(0) presses the screen's first action, which opens the confirmation dialog.
            tapAction(0);
            tapDialogButton("确定取消");
            awaitCall("mc.cancelMeetClinic", "cancelPayMeetclinic");
            // The cancel request carries exactly two arguments, the consultation id and the typed
            // reason.
            assertEquals("[303,\"患者已转院\"]", server.requests("mc.cancelMeetClinic", "cancelPayMeetclinic").get(0).args.toString());
            assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("取消成功，请留意会诊状态变化"));
            tapDialogButton("知道了");
            // Closing the success dialog must return to the pay detail.
            assertEquals(detail, driver.settle(2000));
        } finally {
            server.setAnswer("mc.meetClinic", "findMeetClinicRequest", null);
            server.setAnswer("mc.meetClinicPayDetailService", "getPayMeetClinicDetail", null);
        }
    }

    @Test
    public void invitedDoctorSeesWhyTheRefundFailed() {
        // Received and paid; the applicant cancelled it and the refund failed (status 14).
        server.setAnswer("mc.meetClinicResult", "findMeetClinicResult", read("mc.meetClinicResult.findMeetClinicResult.json")
                .replace("\"ischarge\": 0", "\"ischarge\": 1").replace("\"code\": 200", "\"code\":200")); // the list looks for "code":200
        // The detail is changed to another requester with a failedReason, and to status 14 with a
        // cancelCause; both texts must then show.
        server.setAnswer("mc.meetClinicPayDetailService", "getPayMeetClinicDetail", paidDetail()
                .replace("\"requestDoctor\":1001", "\"requestDoctor\":2003,\"failedReason\":\"银行卡已注销\"")
                .replace("\"status\":0,", "\"status\":14,\"cancelCause\":\"患者已出院\","));
        try {
            Activity home = logInAsDoctor();
            gridItem(home.getWindow().getDecorView(), "3").performClick();
            Activity list = driver.settle(3000);
            awaitCall("mc.meetClinicResult", "findMeetClinicResult");
            ConsultationDetailTest.tapRow(list.getWindow().getDecorView(), "陈丽");
            assertEquals(ConsultationPayDetailActivity.class, driver.settle(3000).getClass());
            awaitCall("mc.meetClinicPayDetailService", "getPayMeetClinicDetail");
            // Lets the detail render its texts after the answer arrives.
            driver.idle(500);
            assertTrue(driver.texts().toString(), driver.texts().contains("患者已出院") && driver.texts().contains("银行卡已注销"));
        } finally {
            server.setAnswer("mc.meetClinicResult", "findMeetClinicResult", null);
            server.setAnswer("mc.meetClinicPayDetailService", "getPayMeetClinicDetail", null);
        }
    }

    /** The stand-in's pay detail, paid: status 0, waiting for the invited doctor. */
    private static String paidDetail() {
        // The replace needs the status and statusText pair written exactly as in the pattern, with
        // no spaces; otherwise nothing is replaced and the detail stays unpaid.
        return read("mc.meetClinicPayDetailService.getPayMeetClinicDetail.json")
                .replace("\"status\":-1,\"statusText\":\"待支付\"", "\"status\":0,\"statusText\":\"待会诊\"");
    }

    /** A file of the tests' data folder. */
    private static String read(String file) {
        try {
            // Paths are relative to the working directory, so the tests have to run from the
            // module root; the bytes are decoded as UTF-8, and an IOException becomes an
            // IllegalStateException.
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/server-data", file)), "UTF-8");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
