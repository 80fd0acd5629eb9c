package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.patient.guide.PatientManagementGuideActivity;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/** C22: the first visit to "my patients" shows the patient-management guide, which opens the whole-process management page. */
public class PatientGuideTest extends AppTestCase {

    @Test
    public void showsTheManagementGuideOnceAndOpensItsPage() {
        Activity home = logInAsDoctor();
        ARouter.getInstance().build("/patient/mypatient").navigation(home);
        Activity guide = driver.settle(1000);
        assertEquals(PatientManagementGuideActivity.class, guide.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("了解全流程患者管理"));
        tapText("了解全流程患者管理");
        Activity page = driver.settle(1000);
        assertEquals(WebViewActivity.class, page.getClass());
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("patientflow.html") && url.contains("doctorId=1001"));
    }
}
