package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syteza.ngaridoctor.emr.ElectronicMedicalRecordActivity;

import java.util.List;

import org.junit.Test;

/** C6 health record, C7 health indicators and C8 medical records, each from the patient's profile. */
public class PatientRecordsTest extends PatientTestCase {

    @Test
    public void healthRecordShowsTheBasicInfo() {
        server.setAnswer("eh.relationDoctor", "getPatientRelation",
                "{\"code\":200,\"msg\":\"\",\"body\":{\"mpiId\":\"mpi-2001\",\"patientName\":\"赵慢病\",\"idcard\":\"330102196003021234\",\"labelNames\":[]}}");
        try {
            openProfile();
            awaitCall("eh.followQueryService", "findNearlyTwoSchedule");
            tapText("健康档案");
            assertEquals(HealthRecordActivity.class, driver.settle(2000).getClass());
            awaitCall("eh.houseKeeperService", "getHealthRecordByMpiId");
            assertEquals("mpi-2001", server.requests("eh.houseKeeperService", "getHealthRecordByMpiId").get(0).args.get(0).asText());
            List<String> texts = driver.texts();
            assertTrue(texts.toString(), texts.containsAll(List.of("赵慢病", "330102 19600302 ****")));
        } finally {
            server.setAnswer("eh.relationDoctor", "getPatientRelation", null);
        }
    }

    @Test
    public void indicatorsListTheLatestValues() {
        openProfile();
        tapText("健康指标");
        assertEquals(PatientHealthIndicatorActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.healthIndicatorService", "findNewPatientIndicatorsWithRedDot");
        assertEquals("mpi-2001", server.requests("eh.healthIndicatorService", "findNewPatientIndicatorsWithRedDot").get(0).args.get(0).asText());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("血压", "150/95mmHg", "2026-12-15")));
        tapRowWithText("血压");
        assertEquals(IndicatorsDetailActivity.class, driver.current().getClass());
    }

    @Test
    public void medicalRecordsListThePatientsDocuments() {
        openProfile();
        tapText("电子病历");
        assertEquals(ElectronicMedicalRecordActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync");
        assertEquals("mpi-2001", server.requests("eh.docIndexService", "findByMpiIdAndDocTypeWithPageSync").get(0).args.get(0).asText());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("赵慢病", "血常规检验报告")));
    }
}
