/*
 * Follows order 8801 from the cloud-clinic desk's to-do list. Its detail screen is loaded and
 * accepted, and accepting must send clinic id tc701 with doctor 1001 and department "101". The
 * server is then made to answer that the clinic ended, the detail is reopened, and a summary is
 * written and confirmed, with the summary's args compared whole. The canned ended order is cleared
 * in finally so it does not answer later tests.
 */
package com.syteza.ngaridoctor.remoteclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * A remote-clinic order opened from the desk's queue: its details, accepting it at the
 * doctor's clinic address, and, once the clinic has ended, the summary the doctor writes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteClinicOrderTest extends AppTestCase {

    @Test
    public void acceptsTheOrderAndWritesItsSummary() throws Exception {
        openFromHomeGrid("4");
        // The desk's row for 赵强 exists only once findToDoToday has been answered.
        awaitCall("mc.cloudAppointRecordService", "findToDoToday");
        driver.screenshot(new File("target/f4-desk.png"));
        Activity detail = tapAroundText("赵强", R.id.rl_main);
        assertEquals(AppointOrderDetailActivity.class, detail.getClass());
        awaitCall("eh.appointRecord", "getAppointRecordInfoById");
        // The detail request must start with record id 8801, the order behind that row.
        assertTrue(server.requests("eh.appointRecord", "getAppointRecordInfoById").get(0).args.toString().startsWith("[8801,"));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of(
                "预约详情", "状态：待接收", "赵强", "周明", "示范一院  心内科远程门诊", "孙医生", "接收")));
        driver.screenshot(new File("target/f4-detail.png"));

        tapText("接收");
        awaitCall("eh.cloudRecordService", "receiveVirtualCloud");
        String accept = server.requests("eh.cloudRecordService", "receiveVirtualCloud").get(0).body;
        assertTrue(accept, accept.contains("\"telClinicId\":\"tc701\"") && accept.contains("\"doctorId\":1001") && accept.contains("\"appointDepartId\":\"101\""));
        assertEquals(CloudClinicMainActivity.class, driver.settle(2000).getClass()); // the desk reloads on top

        // the clinic took place: the order now comes back ended, with no summary yet
        server.setAnswer("eh.appointRecord", "getAppointRecordInfoById", "{\"code\":200,\"msg\":\"\",\"body\":{\"appointRecord\":{\"appointRecordId\":8801,"
                + "\"telClinicId\":\"tc701\",\"telClinicFlag\":1,\"appointStatus\":0,\"appointStatusText\":\"预约成功\",\"clinicStatus\":2,\"appointUser\":\"1002\","
                + "\"sourceType\":1,\"startTime\":\"2099-01-13 09:00:00\",\"endTime\":\"2099-01-13 09:30:00\",\"receiveStatus\":1,\"ifVirtual\":false},"
                + "\"recordInfo\":{\"startTime\":\"2099-01-13 09:00:00\",\"endTime\":\"2099-01-13 09:30:00\",\"clinicPrice\":30,\"acceptsDoctorText\":\"张明\"},"
                + "\"appointUser\":{\"name\":\"孙医生\"},\"doctor\":{\"doctorId\":1001,\"name\":\"张明\",\"organText\":\"示范一院\"},"
                + "\"patinet\":{\"mpiId\":\"p401\",\"patientName\":\"赵强\",\"patientSex\":\"1\",\"birthday\":\"1970-01-15\"}}}");
        // This block reopens the order under the override with clinicStatus 2 and receiveStatus 1.
        try {
            detail = tapAroundText("赵强", R.id.rl_main);
            // A second detail request shows the reopened screen read the new answer rather than a
            // kept one.
            awaitCalls("eh.appointRecord", "getAppointRecordInfoById", 2);
            // With that answer the virtual-accept control stays hidden.
            assertEquals(View.GONE, detail.findViewById(R.id.tv_vitrual_accept_patient).getVisibility());

            tapText("填写小结");
            Activity summary = driver.settle(2000);
            assertEquals(ReplySummaryActivity.class, summary.getClass());
            // The summary text is entered only after this call has been answered.
            awaitCall("eh.doctorService", "isDoctorSign");
            ((EditText) summary.findViewById(R.id.comment_content)).setText("血压控制良好，继续服药");
            // The first action item starts the submit, which asks for confirmation; addSummary is
            // awaited after 确认提交.
            tapAction(0);
            tapDialogButton("确认提交");
            awaitCall("eh.appointRecord", "addSummary");
            // Exact args, in order: clinic id, doctor id, then the summary text.
            assertEquals("[\"tc701\",1001,\"血压控制良好，继续服药\"]", server.requests("eh.appointRecord", "addSummary").get(0).args.toString());
        } finally {
            server.setAnswer("eh.appointRecord", "getAppointRecordInfoById", null);
        }
    }
}
