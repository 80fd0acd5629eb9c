/*
 * Checks the requester's path to the invited doctors' advice. An overridden detail answer marks
 * consultation 301 as finished with one result id. The home grid opens the consultation list, a
 * row tap opens the detail, and the detail's completion footer opens the advice screen. That
 * screen's report request must carry the result id, and the override is cleared in finally.
 */
package com.syteza.ngaridoctor.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.List;

import org.junit.Test;

/** The requesting doctor opens a finished consultation of theirs and reads the invited doctors' advice. */
public class ConsultationAdviceTest extends AppTestCase {

    @Test
    public void requesterReadsTheAdviceOfAFinishedConsultation() {
        // Status 2 with requestDoctor 1001 makes the detail a finished consultation that this
        // doctor requested; meetClinicResultIds lists the one result whose report is fetched
        // later.
        server.setAnswer("mc.meetClinicService", "getMeetclinicDetail", "{\"code\":200,\"msg\":\"\",\"body\":{"
                + "\"meetClinic\":{\"meetClinicId\":301,\"meetClinicType\":1,\"ischarge\":0,\"requestMode\":1,\"requestDoctor\":1001,"
                + "\"requestTime\":\"2026-12-10 09:30:00\",\"patientCondition\":\"咳嗽两周伴低热\",\"meetClinicStatus\":2,\"sessionID\":\"mc301\"},"
                + "\"status\":2,\"statusText\":\"已完成\",\"team\":false,\"readOnly\":false,\"meetCenter\":false,\"count\":1,\"resultId\":3011,"
                + "\"meetClinicResultIds\":[3011],\"patient\":{\"mpiId\":\"p301\",\"patientName\":\"王小明\",\"patientSex\":\"1\","
                + "\"birthday\":\"1980-05-01\",\"idcard\":\"330100198005010011\",\"patientTypeText\":\"自费\"},"
                + "\"inDoctors\":[{\"doc\":{\"doctorId\":2002,\"name\":\"李医生\",\"organ\":2,\"idNumber\":\"330100197001010011\"},\"showType\":0}],"
                + "\"cdrOtherdocs\":[]}}");
        try {
            Activity home = logInAsDoctor();
            // Grid item "3" is the consultation entry; the requested list loads from
            // findMeetClinicRequest, awaited before the row is tapped.
            gridItem(home.getWindow().getDecorView(), "3").performClick();
            Activity list = driver.settle(3000);
            awaitCall("mc.meetClinic", "findMeetClinicRequest");
            // tapRow searches the list adapters for a row showing the patient's name and clicks
            // it; assertTrue fails if no row matched.
            assertTrue(ConsultationDetailTest.tapRow(list.getWindow().getDecorView(), "王小明"));
            Activity detail = driver.settle(3000);
            assertEquals(ConsultationDetailActivity.class, detail.getClass());
            awaitCall("mc.meetClinicService", "getMeetclinicDetail");

            // apply_complete_layout is the footer of the finished state; clicking it starts the
            // advice screen.
            detail.findViewById(R.id.apply_complete_layout).performClick();
            Activity advice = driver.settle(3000);
            assertEquals(ConsultationAdviceActivity.class, advice.getClass());
            awaitCall("mc.meetClinicResult", "findReportByList");
            List<String> texts = driver.texts();
            assertTrue(texts.toString(), texts.contains("李医生"));
            // This advice text is not in the overridden detail answer, so it has to come from the
            // report call's answer.
            assertTrue(texts.toString(), texts.contains("建议手术治疗，术前完善心肺功能评估"));
            // The report request body must include 3011, the result id taken from
            // meetClinicResultIds.
            assertTrue(server.requests("mc.meetClinicResult", "findReportByList").get(0).body.contains("3011"));
        } finally {
            server.setAnswer("mc.meetClinicService", "getMeetclinicDetail", null);
        }
    }
}
