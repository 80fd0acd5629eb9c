/*
 * Replaces the home's to-do list with one inpatient appointment for 钱九 (bussId 301), opens it from
 * the home list and drives its detail screen. The accepting test first submits without a date and
 * gets a prompt. It then picks a date in the date dialog, confirms it, enters a prepayment and
 * checks that the confirm request carries the date, the amount and the id. The refusing test
 * answers the refusal phrases with an empty body and checks that a typed reason is sent with the
 * id. Both tests clear their answers in finally.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** An inpatient appointment sent to me, from the home to-do list: accept it with a date and a prepayment. */
public class HosAppointDetailTest extends AppTestCase {

    @Test
    public void acceptsWithAdmissionDateAndPrepayment() {
        // The task's bussId, 301, is the id that the detail, confirm and refuse requests must
        // carry. The task's own id 9102 is not used by them.
        server.setAnswer("eh.pendingTaskService", "findPendingTask", "{\"code\":200,\"msg\":\"\",\"body\":["
                + "{\"id\":9102,\"pageBussType\":12,\"pageBussTypeText\":\"住院预约\",\"bussType\":1,\"bussId\":301,"
                + "\"status\":0,\"teamFlag\":0,\"mpiId\":\"mpi-qian\",\"patientName\":\"钱九\",\"patientSex\":\"男\","
                + "\"patientBirthday\":\"1955-05-05\",\"requestTime\":\"2026-12-16 09:30:00\",\"showDate\":\"12-16 09:30\","
                + "\"info\":\"{\\\"desc\\\":\\\"咳喘加重一周\\\"}\"}]}");
        try {
            Activity home = logInAsDoctor();
            awaitCall("eh.pendingTaskService", "findPendingTask");
            tapText(home, "钱九");
            assertEquals(HosAppointDetailActivity.class, driver.settle(2000).getClass());
            awaitCall("ts.transfer", "getInhospTransfeByIdNew");
            // The detail is fetched by bussId 301 as its first argument.
            assertEquals(301, server.requests("ts.transfer", "getInhospTransfeByIdNew").get(0).args.get(0).asInt());
            assertTrue(driver.texts().toString(), driver.texts().contains("状态：待处理"));
            // The diagnosis comes from the detail answer and must show beside its 初步诊断 label.
            assertBeside("初步诊断", "慢性阻塞性肺病");

            touchText("接受");
            assertEquals(ConfirmHosAppointActivity.class, driver.settle(2000).getClass());
            awaitCall("eh.serviceConfig", "getConfirmTimeLimit");
            // Submitting before a date is picked must show the 请选择入院日期 prompt instead of sending
            // anything.
            tapText("提交"); // no admission date yet
            assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("请选择入院日期"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
            // The short idle lets the prompt's button lead to the date picker before the latest
            // dialog is read as a DatePickerDialog.
            driver.idle(300);
            DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog counts months from 0, so month 0 is the first month and must appear
            // as 01 in the date checked below.
            datePicker.updateDate(2099, 0, 20);
            datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            driver.idle(300);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // One more AlertDialog follows the date picker. It is confirmed with its positive
            // button before the amount field is filled.
            driver.idle(300);
            ((EditText) driver.current().findViewById(R.id.edtmoney)).setText("3000");
            // The second submit, now with a date and an amount, sends the confirm request.
            tapText("提交");
            awaitCall("ts.transfer", "confirmTransferWithInHospitalAddExc");
            String body = server.requests("ts.transfer", "confirmTransferWithInHospitalAddExc").get(0).body;
            // The body is searched for the date, the amount 3000 and the id 301 as substrings, not
            // by argument position.
            assertTrue(body, body.contains("2099-01-20") && body.contains("3000") && body.contains("301"));
            assertEquals("确认转诊", driver.lastToast());
        } finally {
            server.setAnswer("eh.pendingTaskService", "findPendingTask", null);
        }
    }

    @Test
    public void refusesWhenNoPhrasesAreSet() {
        server.setAnswer("eh.pendingTaskService", "findPendingTask", "{\"code\":200,\"msg\":\"\",\"body\":["
                + "{\"id\":9102,\"pageBussType\":12,\"pageBussTypeText\":\"住院预约\",\"bussType\":1,\"bussId\":301,"
                + "\"status\":0,\"teamFlag\":0,\"mpiId\":\"mpi-qian\",\"patientName\":\"钱九\",\"patientSex\":\"男\","
                + "\"patientBirthday\":\"1955-05-05\",\"requestTime\":\"2026-12-16 09:30:00\",\"showDate\":\"12-16 09:30\","
                + "\"info\":\"{\\\"desc\\\":\\\"咳喘加重一周\\\"}\"}]}");
        // An empty body means that no refusal phrases are stored, so the reason is typed into the
        // content field.
        server.setAnswer("ts.transfer", "refuseTransferDic", "{\"code\":200,\"msg\":\"\",\"body\":{}}"); // no phrases set
        try {
            Activity home = logInAsDoctor();
            awaitCall("eh.pendingTaskService", "findPendingTask");
            tapText(home, "钱九");
            Activity detail = driver.settle(2000);
            assertEquals(HosAppointDetailActivity.class, detail.getClass());
            awaitCall("ts.transfer", "getInhospTransfeByIdNew");
            touch(detail.findViewById(R.id.btn_refuse));
            Activity refuse = driver.settle(2000);
            assertEquals(RefuseHosAppointActivity.class, refuse.getClass());
            awaitCall("ts.transfer", "refuseTransferDic");
            ((EditText) refuse.findViewById(R.id.edtcontent)).setText("床位已满");
            // The lblright view submits the refusal.
            refuse.findViewById(R.id.lblright).performClick();
            awaitCall("ts.transfer", "refuseTransferAddExc");
            // The refusal's arguments are joined into one string and checked for both the typed
            // reason and the id 301.
            String sent = server.requests("ts.transfer", "refuseTransferAddExc").get(0).args.toString();
            assertTrue(sent, sent.contains("床位已满") && sent.contains("301"));
        } finally {
            server.setAnswer("eh.pendingTaskService", "findPendingTask", null);
            server.setAnswer("ts.transfer", "refuseTransferDic", null);
        }
    }
}
