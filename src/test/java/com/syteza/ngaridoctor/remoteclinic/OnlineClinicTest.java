/*
 * Walks a doctor through queueing a patient with an online doctor. Home grid item "4" opens the
 * cloud-clinic desk, its "+" dialog opens the online doctor list, a doctor row opens his details,
 * and a chosen patient is submitted. Each screen is checked by activity class after driver.settle,
 * and each server step by its recorded request. The first submit, with no patient, may only toast,
 * while the second must send canQueue and lineUpByPlatform naming doctor 2003 for the patient.
 */
package com.syteza.ngaridoctor.remoteclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** From the desk's "+" menu the doctor finds an online doctor and queues a patient with him. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineClinicTest extends AppTestCase {

    @Test
    public void queuesAPatientWithAnOnlineDoctor() throws Exception {
        Activity desk = openFromHomeGrid("4");
        desk.findViewById(R.id.ib_add).performClick();
        // The menu is a dialog; idling lets it show before getLatestDialog is asked for it.
        driver.idle(500);
        findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "开通视频门诊").performClick();
        assertEquals(DoctorListForOnlineClinicActivity.class, driver.settle(2000).getClass());
        awaitCall("mc.cloudClinicSearchService", "findOnlineDoctorsWithOrgan");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("在线医生", "吴芳  副主任医师", "内分泌科  示范中医院")));

        Activity doctor = tapAroundText("吴芳  副主任医师", R.id.list_item);
        assertEquals(OnlineDoctorInfoActivity.class, doctor.getClass());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("医生详情", "吴芳  副主任医师", "糖尿病")));
        tapText("提交"); // no patient yet
        assertEquals("请选择患者", driver.lastToast());
        doctor.findViewById(R.id.ll_choose_patient).performClick();
        driver.settle(2000);
        // pickUsedPatient hands back the screen that follows the pick; being the same detail
        // activity shows the patient went back to it.
        assertEquals(doctor, pickUsedPatient("孙七"));
        assertTrue(driver.texts().toString(), driver.texts().contains("孙七"));
        driver.screenshot(new File("target/f3-doctor.png"));
        tapText("提交");
        awaitCall("mc.cloudClinicQueryService", "lineUpByPlatform");
        assertTrue(server.requests("mc.cloudClinicSetService", "canQueue").get(0).args.toString().contains("2003"));
        String queue = server.requests("mc.cloudClinicQueryService", "lineUpByPlatform").get(0).body;
        assertTrue(queue, queue.contains("mpi-sun") && queue.contains("\"targetDoctor\":2003") && queue.contains("\"requestDoctor\":1001"));
        assertEquals("在线门诊申请已提交", driver.lastToast());
    }
}
