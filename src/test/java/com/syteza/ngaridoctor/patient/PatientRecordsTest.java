/*
 * Each test opens the chronic-follow-up patient's profile and then one record screen, and checks
 * what the screen shows and which arguments reach the fake server. Tests that need other data
 * override single service answers before opening the screens. They set each override back to null
 * in finally, so a failing assertion does not leave it in place for the next test. Screens fill in
 * asynchronously, so every check of shown text first waits for the call that feeds it.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syteza.ngaridoctor.emr.ElectronicMedicalRecordActivity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.photo.DeviceImages;
import com.android.sys.component.photo.ImgMultiSelectActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.syteza.ngaridoctor.emr.EMRDetailActivity;
import com.syteza.ngaridoctor.emr.EMRPhotoMarkActivity;
import com.syteza.ngaridoctor.emr.InspectionActivity;
import com.syteza.ngaridoctor.emr.MedicalExaminationActivity;
import com.syteza.ngaridoctor.zlys.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The health record, health indicators, medical records and record photos, each from the patient's profile. */
public class PatientRecordsTest extends PatientTestCase {

    @Test
    public void healthRecordShowsTheBasicInfoAndIsSynced() {
        // The profile answer is replaced with one that carries an id card, which the profile needs
        // before it will open the health record.
        server.setAnswer("eh.relationDoctor", "getPatientRelation",
                "{\"code\":200,\"msg\":\"\",\"body\":{\"mpiId\":\"mpi-2001\",\"patientName\":\"赵慢病\",\"idcard\":\"330102196003021234\",\"labelNames\":[]}}");
        server.setAnswer("eh.houseKeeperService", "getHealthRecordByMpiId",
                "{\"code\":200,\"msg\":\"\",\"body\":{\"patient\":{\"mpiId\":\"mpi-2001\",\"patientName\":\"赵慢病\",\"patientSexText\":\"男\",\"birthday\":\"1960-03-02\",\"idcard\":\"330102196003021234\",\"bloodText\":\"A型\",\"synHealthRecordFlag\":true}}}");
        // isSignRaliton answering true marks the patient as signed.
        server.setAnswer("eh.houseKeeperService", "isSignRaliton", "{\"code\":200,\"msg\":\"\",\"body\":true}");
        // the screen fills only the pages laid out when the record arrives, so it comes as over a network
        server.setDelay("eh.houseKeeperService", "getHealthRecordByMpiId", 2000);
        try {
            openProfile();
            // Waiting for findNearlyTwoSchedule lets the profile finish that load before the
            // health record is tapped.
            awaitCall("eh.followQueryService", "findNearlyTwoSchedule");
            tapText("健康档案");
            assertEquals(HealthRecordActivity.class, driver.settle(2000).getClass());
            awaitCall("eh.houseKeeperService", "getHealthRecordByMpiId");
            assertEquals("mpi-2001", server.requests("eh.houseKeeperService", "getHealthRecordByMpiId").get(0).args.get(0).asText());
            List<String> texts = driver.texts();
            // The id card appears split into groups, with its last four characters replaced by
            // asterisks.
            assertTrue(texts.toString(), texts.containsAll(List.of("赵慢病", "330102 19600302 ****", "A型")));

            // a signed patient's record may be sent on to the community health system
            awaitCall("eh.houseKeeperService", "isSignRaliton");
            tapText("同步");
            // Sync asks for confirmation in a dialog, and confirming it sends
            // updateHealthRecordForPublic with the patient's mpi id.
            tapDialogButton("确认同步");
            awaitCall("eh.houseKeeperService", "updateHealthRecordForPublic");
            assertEquals("mpi-2001", server.requests("eh.houseKeeperService", "updateHealthRecordForPublic").get(0).args.get(0).asText());
            assertEquals("同步成功", driver.lastToast());
        } finally {
            server.setAnswer("eh.relationDoctor", "getPatientRelation", null);
            server.setAnswer("eh.houseKeeperService", "getHealthRecordByMpiId", null);
            server.setAnswer("eh.houseKeeperService", "isSignRaliton", null);
            // The delay is reset to zero as well, so the two-second wait does not carry into other
            // tests.
            server.setDelay("eh.houseKeeperService", "getHealthRecordByMpiId", 0);
        }
    }

    @Test
    public void indicatorsListTheLatestValuesAndAreSearched() {
        openProfile();
        tapText("健康指标");
        assertEquals(PatientHealthIndicatorActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.healthIndicatorService", "findNewPatientIndicatorsWithRedDot");
        assertEquals("mpi-2001", server.requests("eh.healthIndicatorService", "findNewPatientIndicatorsWithRedDot").get(0).args.get(0).asText());
        List<String> texts = driver.texts();
        // The indicator list shows each indicator with its latest value and the date of that
        // value.
        assertTrue(texts.toString(), texts.containsAll(List.of("血压", "150/95mmHg", "2026-12-15")));

        tapText("搜索指标");
        assertEquals(SearchHealthIndicatorActivity.class, driver.settle(1000).getClass());
        ((EditText) driver.current().findViewById(R.id.edtsearchcontent)).setText("血压");
        // Typing into the search box makes the same indicator query a second time, now with the
        // search text as argument 1; the check waits for that second request.
        awaitCalls("eh.healthIndicatorService", "findNewPatientIndicatorsWithRedDot", 2);
        JsonNode args = server.requests("eh.healthIndicatorService", "findNewPatientIndicatorsWithRedDot").get(1).args;
        assertEquals("mpi-2001", args.get(0).asText());
        assertEquals("血压", args.get(1).asText());
        assertTrue(driver.texts().toString(), driver.texts().contains("150/95mmHg"));
        tapRowWithText("150/95mmHg");
        assertEquals(IndicatorsDetailActivity.class, driver.current().getClass());
        awaitCall("eh.healthIndicatorService", "findSpePatientIndicators");
        touchText("30天"); // the period tabs show their words where a finger taps
        awaitCalls("eh.healthIndicatorService", "findSpePatientIndicators", 2);
        // Choosing the 30-day tab sends a second detail query, whose first argument is 2.
        assertEquals(2, server.requests("eh.healthIndicatorService", "findSpePatientIndicators").get(1).args.get(0).asInt());
    }

    @Test
    public void medicalRecordsListThePatientsDocuments() {
        openProfile();
        tapText("电子病历");
        assertEquals(ElectronicMedicalRecordActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync");
        // The document list is requested with the patient's mpi id as its first argument.
        assertEquals("mpi-2001", server.requests("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync").get(0).args.get(0).asText());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("赵慢病", "血常规检验报告")));

        tapText("血常规检验报告");
        assertEquals(InspectionActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.queryLabReportsDetailService", "queryReportDetailById");
        // The tapped report is requested by its numeric id, 81, which comes from the default
        // document list.
        assertEquals(81, server.requests("eh.queryLabReportsDetailService", "queryReportDetailById").get(0).args.get(0).asInt());
        texts = driver.texts();
        // The detail shows the test item and its summary, and each line item with its value.
        assertTrue(texts.toString(), texts.containsAll(List.of("血常规", "未见异常", "白细胞计数", "6.2")));
    }

    @Test
    public void examinationReportShowsEachDateUnderItsTitle() {
        // A single document of type "9" with class 10 is served, so tapping it leads to the
        // examination screen rather than the lab report screen.
        server.setAnswer("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync",
                "{\"code\":200,\"msg\":\"\",\"body\":[{\"createDate\":\"2026-12-12\",\"docList\":["
                + "{\"docId\":85,\"docType\":\"9\",\"docClass\":10,\"docTitle\":\"年度体检报告\",\"createDate\":\"2026-12-12 09:00:00\"}]}]}");
        // The report answer carries different exam and summary dates so the two rows can be told
        // apart; the empty detail list keeps the lab section short.
        server.setAnswer("eh.queryLabReportsDetailService", "queryReportDetailById",
                "{\"code\":200,\"msg\":\"\",\"body\":{\"examNo\":\"TJ20261208\",\"organIdText\":\"邵逸夫医院\",\"examDate\":\"2026-12-08\","
                + "\"summaryDate\":\"2026-12-12\",\"review\":\"未见明显异常\",\"suggestions\":\"一年后复查\","
                + "\"labList\":[{\"testItemName\":\"血常规\",\"examItemSummary\":\"未见异常\",\"rePortDoctorName\":\"李检验\",\"total\":0,\"detailList\":[]}]}}");
        try {
            openProfile();
            tapText("电子病历");
            driver.settle(2000);
            awaitCall("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync");
            tapText("年度体检报告");
            assertEquals(MedicalExaminationActivity.class, driver.settle(2000).getClass());
            awaitCall("eh.queryLabReportsDetailService", "queryReportDetailById");
            // A further settle after the report call lets the screen lay out the dates before they
            // are looked up.
            driver.settle(1000);
            // Each date must sit beside its own title, so swapped dates fail here.
            assertBeside("体检时间", "2026-12-08");
            assertBeside("总检时间", "2026-12-12");
        } finally {
            server.setAnswer("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync", null);
            server.setAnswer("eh.queryLabReportsDetailService", "queryReportDetailById", null);
        }
    }

    @Test
    public void backOnASwipedToWebRecordGoesBackInThatPage() {
        // Two web-type records (urlType 2) from the same day are served, so the detail pager has a
        // second page to swipe to.
        server.setAnswer("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync",
                "{\"code\":200,\"msg\":\"\",\"body\":[{\"createDate\":\"2026-12-11\",\"docList\":["
                + "{\"docId\":91,\"docType\":\"0\",\"docClass\":0,\"docTitle\":\"门诊病历甲\",\"createDate\":\"2026-12-11 09:00:00\",\"url\":\"http://emr.example/91\",\"urlType\":2},"
                + "{\"docId\":92,\"docType\":\"0\",\"docClass\":0,\"docTitle\":\"门诊病历乙\",\"createDate\":\"2026-12-11 10:00:00\",\"url\":\"http://emr.example/92\",\"urlType\":2}]}]}");
        try {
            openProfile();
            tapText("电子病历");
            driver.settle(2000);
            awaitCall("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync");
            tapText("门诊病历甲");
            Activity detail = driver.settle(2000);
            assertEquals(EMRDetailActivity.class, detail.getClass());

            // swiped to the second record, where a link is followed: the back key goes back on that page
            ViewPager pager = detail.findViewById(R.id.gy);
            pager.setCurrentItem(1);
            driver.settle(500);
            WebView web = null;
            // The pager's children are not in page order, so the loop picks the page whose title
            // is the second record and takes that page's web view.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (findView(pager.getChildAt(i), TextView.class, "门诊病历乙") != null) web = pager.getChildAt(i).findViewById(R.id.webview);
            }
            // Two history entries are pushed onto the second page's web view, so it has one step
            // to go back.
            shadowOf(web).pushEntryToHistory("http://emr.example/92");
            shadowOf(web).pushEntryToHistory("http://emr.example/92/lab");
            detail.onBackPressed();
            // The activity stays open because the back press was used by the current page's web
            // view, which now shows the earlier entry.
            assertFalse(detail.isFinishing());
            assertEquals("http://emr.example/92", web.getOriginalUrl());
        } finally {
            server.setAnswer("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync", null);
        }
    }

    @Test
    public void recordPhotoIsClassifiedAndUploaded() throws Exception {
        // DeviceImages.put places a picture in the device gallery and returns its paths; the first
        // path is later matched against the uploaded file name.
        List<String> images = DeviceImages.put("Camera/report.png");
        openProfile();
        tapText("电子病历");
        assertEquals(ElectronicMedicalRecordActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync");
        tapText("上传");
        ListView sources = (ListView) findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null);
        // Item 1 of the source dialog must be picking from the album before it is clicked, so a
        // reordered list fails here and not later.
        assertEquals("从相册选择", sources.getAdapter().getItem(1));
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        Activity gallery = driver.settle(2000);
        assertEquals(ImgMultiSelectActivity.class, gallery.getClass());
        ((GridView) gallery.findViewById(R.id.gridView1)).getChildAt(0).findViewById(R.id.checkBox1).performClick();
        tapText("完成");
        assertEquals(EMRPhotoMarkActivity.class, driver.settle(2000).getClass());
        // The photo is classed as a lab report, which the upload then sends as docType "1".
        tapRowWithText("检验报告");
        tapText("完成");
        driver.settle(1000);
        awaitCall("eh.otherdocService", "uploadDocIndexs");
        // The photo goes up in a request that carries form fields, and that request is found among
        // all requests by its file name.
        assertTrue(server.requests().stream().anyMatch(r -> r.formFields != null
                && new File(images.get(0)).getName().equals(r.formFields.get("file"))));
        // uploadDocIndexs takes a list of documents as its first argument; its first entry
        // describes the uploaded photo.
        JsonNode doc = server.requests("eh.otherdocService", "uploadDocIndexs").get(0).args.get(0).get(0);
        assertEquals("mpi-2001", doc.get("mpiid").asText());
        assertEquals("1", doc.get("docType").asText());
        assertEquals("上传成功", driver.lastToast());
    }
}
