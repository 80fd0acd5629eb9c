package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.patient.guide.PatientManagementGuideActivity;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.zlys.R;

import org.robolectric.Shadows;

import org.junit.Test;

/** The first visit to "my patients" shows the patient-management guide, which opens the whole-process management page;
 * the patient tab's 新手教程 opens the tutorial under the novice guide, and both open the novice web pages. */
public class PatientGuideTest extends PatientTestCase {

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

    @Test
    public void tutorialAndGuideOpenTheNoviceWebPages() {
        // both start at once, the tutorial first: the guide shows above it
        assertEquals(NoviceGuideActivity.class, openPatientShortcut(R.id.tv_novice_tutorial).getClass());
        tapText("开始学习");
        Activity web = driver.settle(1000);
        assertEquals(NoviceWebFragemnt.class, web.getClass());
        assertTrue(web.getIntent().getBooleanExtra("isNext", false));
        assertTrue(driver.texts().contains("学习如何做患者管理"));
        web.findViewById(R.id.llback).performClick(); // the guide closed itself as it opened the page
        assertEquals(NoviceTutorialActivity.class, driver.settle(1000).getClass());
        tapText("批量添加标签，患者分类管理");
        web = driver.settle(1000);
        assertEquals(NoviceWebFragemnt.class, web.getClass());
        assertTrue(driver.texts().contains("学习如何批量添加标签"));
        WebView page = (WebView) findView(web.getWindow().getDecorView(), WebView.class, null);
        assertEquals("http://www.health-guide.example/html5/20160809/teach/addTag.html", Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
