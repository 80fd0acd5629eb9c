package com.syteza.ngaridoctor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.sys.component.webview.SysWebViewFragment;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.qrcode.CaptureActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.transfer.TransferDetailActivity;
import com.syteza.ngaridoctor.zlys.R;

import java.util.List;

import org.junit.Test;

/**
 * The workbench tab after login shows the doctor's action grid (scratchableService) and the
 * to-do tasks (pendingTaskService); a task opens its detail screen. The grid's "更多" opens the
 * functions the doctor has not put on the grid (used=false), and they open their screens (a web link
 * its page, which 返回 leaves).
 * The scan button opens the QR scanner (a stand-in without a camera, the code is typed): a web
 * link opens in the app's web screen, other text is shown.
 */
public class WorkbenchTest extends AppTestCase {

    @Test
    public void showsActionGridAndPendingTasks() {
        Activity home = logInAsDoctor();
        assertEquals(HomeActivity.class, home.getClass());
        awaitCall("eh.pendingTaskService", "findPendingTask");
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("在线问诊", "预约", "转诊", "会诊", "更多")));
        assertTrue(texts.toString(), texts.contains("您有3项待处理业务"));
        assertTrue(texts.toString(), texts.containsAll(List.of("转诊申请", "李华", "转诊说明:胸闷一周，活动后加重")));
        assertEquals("1001", server.requests("eh.pendingTaskService", "findPendingTask").get(0).args.get(0).asText());

        tapText(home, "李华"); // a referral task opens the referral's detail
        Activity detail = driver.settle(2000);
        assertEquals(TransferDetailActivity.class, detail.getClass());
        assertEquals(7001, detail.getIntent().getIntExtra("transferid", 0));
    }

    @Test
    public void moreOpensTheOtherFunctions() {
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", "{\"code\":200,\"msg\":\"\",\"body\":["
                + "{\"boxTxt\":\"在线问诊\",\"boxLink\":\"0\",\"linkType\":\"3\",\"boxIcon\":\"\",\"used\":true,\"orderNum\":1},"
                + "{\"boxTxt\":\"随访\",\"boxLink\":\"11\",\"linkType\":\"3\",\"boxIcon\":\"\",\"used\":false,\"orderNum\":2},"
                + "{\"boxTxt\":\"患教\",\"boxLink\":\"12\",\"linkType\":\"3\",\"boxIcon\":\"\",\"used\":false,\"orderNum\":3},"
                + "{\"boxTxt\":\"我的患者\",\"boxLink\":\"6\",\"linkType\":\"3\",\"boxIcon\":\"\",\"used\":false,\"orderNum\":4},"
                + "{\"boxTxt\":\"用药指南\",\"boxLink\":\"https://guide.example/drugs\",\"linkType\":\"2\",\"boxIcon\":\"\",\"used\":false,\"orderNum\":5}]}");
        try {
            Activity home = logInAsDoctor();
            awaitCall("eh.scratchableService", "getScratchableOfDoctor");
            tapText(home, "更多");
            Activity more = driver.settle(2000);
            assertEquals(MoreMainActionActivity.class, more.getClass());
            List<String> texts = driver.texts();
            assertTrue(texts.toString(), texts.contains("更多"));
            assertTrue(texts.toString(), texts.containsAll(List.of("随访", "患教", "我的患者", "用药指南")));
            assertTrue(texts.toString(), !texts.contains("在线问诊")); // only the functions not on the home grid

            // a web link opens in the app's web screen, and 返回 leaves it
            tapText(more, "用药指南");
            Activity page = driver.settle(2000);
            assertEquals(WebViewActivity.class, page.getClass());
            touchText("返回");
            assertEquals(MoreMainActionActivity.class, driver.settle(1000).getClass());

            // "我的患者" goes to /main/home on the patient tab, whose first visit opens its guide page
            tapText(more, "我的患者");
            assertEquals(MyPatientGuidPageOne.class, driver.settle(2000).getClass());
        } finally {
            server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", null);
        }
    }

    @Test
    public void scanButtonOpensTheScannerOnceTheCameraIsAllowed() {
        Activity home = logInAsDoctor();
        awaitCall("eh.pendingTaskService", "findPendingTask");
        home.findViewById(R.id.iv_scan).performClick();
        Activity scanner = driver.settle(2000); // the driver allows the camera when asked
        assertEquals(CaptureActivity.class, scanner.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("扫一扫"));
        // A code that is no web link is shown as it reads.
        ((EditText) findView(scanner.getWindow().getDecorView(), EditText.class, null)).setText("医生编号:2088");
        tapText(scanner, "确定");
        assertEquals(HomeActivity.class, driver.settle(1000).getClass());
        assertEquals("医生编号:2088", driver.lastToast());
        // A web link opens in the app's web screen.
        home.findViewById(R.id.iv_scan).performClick();
        scanner = driver.settle(2000);
        ((EditText) findView(scanner.getWindow().getDecorView(), EditText.class, null)).setText("https://clinic.example/qr/doctor/2088");
        tapText(scanner, "确定");
        Activity page = driver.settle(2000);
        assertEquals(WebViewActivity.class, page.getClass());
        WebView webView = ((SysWebViewFragment) ((WebViewActivity) page).getSupportFragmentManager()
                .findFragmentById(R.id.webview_fragment)).getWebView();
        assertEquals("https://clinic.example/qr/doctor/2088", shadowOf(webView).getLastLoadedUrl());
        page.onBackPressed();
        assertEquals(HomeActivity.class, driver.settle(1000).getClass());
    }
}
