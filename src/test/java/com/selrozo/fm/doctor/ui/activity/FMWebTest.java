/*
 * Drives a push-notification tap through NotifyTransferActivity and checks that the CARDIAC_URL
 * action opens FMWebActivity. The activity loads the module page from the local test server with a
 * token, plat and point query. The second test shows that the page's userAuth call reaches
 * /fm/user/auth only while the web view is back on the module's own page.
 */
package com.selrozo.fm.doctor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.xg.NotifyTransferActivity;
import com.selrozo.fm.doctor.ui.R;

import org.junit.Test;

/** A fetal-heart push ("CARDIAC_URL") opens the FM partner's web module with its query. */
public class FMWebTest extends AppTestCase {

    @Test
    public void pushOpensFmWebModule() {
        logInAsDoctor();
        // custom_content is percent-encoded JSON whose aty_attr field is itself a JSON string
        // holding the url.
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("xgscreen://com.syteza.ngaridoctor/notify?custom_content="
                + Uri.encode("{\"action_type\":1,\"activity\":\"CARDIAC_URL\",\"aty_attr\":\"{\\\"url\\\":\\\"http://fm.example/x\\\"}\"}")));
        // The explicit class routes the tap to NotifyTransferActivity as the notification would.
        tap.setClass(driver.app(), NotifyTransferActivity.class);
        driver.start(tap);
        Activity web = driver.settle(2000);
        assertEquals(FMWebActivity.class, web.getClass());
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded page comes from the test server's port, not from the url inside aty_attr.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/fmdoctorweb/#/?token=")
                && url.contains("&plat=") && url.endsWith("&point=1"));
        assertTrue(driver.texts().toString(), driver.texts().contains("关闭"));
    }

    @Test
    public void userAuthAnswersOnlyTheModulesPages() {
        logInAsDoctor();
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("xgscreen://com.syteza.ngaridoctor/notify?custom_content="
                + Uri.encode("{\"action_type\":1,\"activity\":\"CARDIAC_URL\",\"aty_attr\":\"{\\\"url\\\":\\\"http://fm.example/x\\\"}\"}")));
        tap.setClass(driver.app(), NotifyTransferActivity.class);
        driver.start(tap);
        FMWebActivity web = (FMWebActivity) driver.settle(2000);
        WebView webView = (WebView) web.findViewById(R.id.webView);
        String modulePage = shadowOf(webView).getLastLoadedUrl();
        // Runs the page-start and page-finish callbacks, as if the module page had loaded.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();

        // a link to another site asks for no authentication; back on the module's page, one does
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://news.example/today");
        driver.idle(200);
        // Made while another site is shown, this call must not be sent.
        web.userAuth("{\"from\":\"news\"}");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, modulePage);
        driver.idle(200);
        web.userAuth("{\"from\":\"module\"}");
        awaitPath("/fm/user/auth");
        // Exactly one auth request arrives, and it is the one made on the module's page.
        assertEquals("[{\"from\":\"module\"}]", server.requests().stream().filter(r -> r.path.equals("/fm/user/auth"))
                .map(r -> r.body).collect(java.util.stream.Collectors.toList()).toString());
    }
}
