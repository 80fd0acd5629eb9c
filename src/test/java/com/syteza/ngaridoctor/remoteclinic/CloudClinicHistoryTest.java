package com.syteza.ngaridoctor.remoteclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Arrays;

import org.junit.Test;

/** F5: from the cloud-clinic desk the doctor opens the history of the clinics he requested. */
public class CloudClinicHistoryTest extends AppTestCase {

    @Test
    public void deskOpensRequestedClinicHistory() {
        Activity desk = openFromHomeGrid("4");
        desk.findViewById(R.id.ll_right).performClick();
        Activity history = driver.settle(3000);
        assertEquals(CloudClinicHistoryRecordActivity.class, history.getClass());
        awaitCall("mc.cloudAppointRecordService", "findRequestClinicRecord");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList(
                "未完成", "钱丽", "目标医生", "周医生  神经内科", "2026-12-18 09:00:00")));
        assertTrue(server.requests("mc.cloudAppointRecordService", "findRequestClinicRecord").get(0).body.contains("1001"));
    }
}
