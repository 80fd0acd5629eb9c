package com.syteza.ngaridoctor.remoteclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Arrays;

import org.junit.Test;

/** The home grid's cloud-clinic entry (on the more screen) opens the desk with today's queue of patients to call. */
public class CloudClinicMainTest extends AppTestCase {

    @Test
    public void gridOpensDeskWithTodaysQueue() {
        // the grid shows nine entries and "more"; the cloud clinic is the tenth, on the more screen
        Activity desk = openFromHomeGrid("4");
        assertEquals(CloudClinicMainActivity.class, desk.getClass());
        awaitCall("mc.cloudAppointRecordService", "findToDoToday");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList(
                "今日接诊", "接诊医生", "赵强", "孙医生  心内科", "01", "呼叫")));
        assertTrue(server.requests("mc.cloudAppointRecordService", "findToDoToday").get(0).body.contains("1001"));
    }

    @Test
    public void deskListsTodaysRequestsThatComeWithoutQueues() {
        // the server leaves out the queue list when the doctor's requests today are records only
        server.setAnswer("mc.cloudAppointRecordService", "findToDoToday", "{\"code\":200,\"msg\":\"\",\"body\":{\"targets\":[],"
                + "\"request\":{\"records\":[{\"record\":{\"appointRecordId\":8803,\"telClinicId\":\"tc703\",\"telClinicFlag\":1,"
                + "\"clinicStatus\":0,\"online\":true,\"patientName\":\"李华\",\"oppdoctorText\":\"吴医生\",\"oppdepartName\":\"内分泌科\"},"
                + "\"patient\":{\"mpiId\":\"p403\",\"patientName\":\"李华\",\"patientSex\":\"2\",\"birthday\":\"1980-03-02\"}}]}}}");
        try {
            openFromHomeGrid("4");
            awaitCall("mc.cloudAppointRecordService", "findToDoToday");
            assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList(
                    "今日申请", "李华", "吴医生  内分泌科", "01")));
        } finally {
            server.setAnswer("mc.cloudAppointRecordService", "findToDoToday", null);
        }
    }

    @Test
    public void deskSurvivesATapOnARequestInVisit() {
        // a request of the doctor's that is in visit comes as a queue, with no record
        server.setAnswer("mc.cloudAppointRecordService", "findToDoToday", "{\"code\":200,\"msg\":\"\",\"body\":{\"targets\":[],"
                + "\"request\":{\"queues\":[{\"id\":705,\"telClinicId\":\"tc705\",\"clinicType\":1,\"queueStatus\":2,\"clinicStatus\":1,"
                + "\"mpiId\":\"p405\",\"patientName\":\"陈刚\",\"requestDoctor\":1001,\"targetDoctor\":2002,\"online\":2,\"appointRecordId\":8805,"
                + "\"patient\":{\"mpiId\":\"p405\",\"patientName\":\"陈刚\",\"patientSex\":\"1\",\"birthday\":\"1975-05-20\"},"
                + "\"tarDoc\":{\"doctorId\":2002,\"name\":\"周明\",\"organProfessionText\":\"心内科\"}}],\"records\":[]}}}");
        try {
            Activity desk = openFromHomeGrid("4");
            awaitCall("mc.cloudAppointRecordService", "findToDoToday");
            assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("今日申请", "陈刚", "周明  心内科", "就诊中")));
            assertEquals(desk, tapInRowWithText("陈刚", R.id.btn_action));
        } finally {
            server.setAnswer("mc.cloudAppointRecordService", "findToDoToday", null);
        }
    }
}
