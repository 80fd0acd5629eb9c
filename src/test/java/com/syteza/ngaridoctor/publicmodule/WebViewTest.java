/*
 * Configures the home grid through a canned getScratchableOfDoctor reply, opens its web link and
 * inspects the resulting WebView through Robolectric's shadow: the loaded URL, the JavaScript
 * interface registered as "Android", and the history that 返回 uses. The first test also gives
 * getByMpiId an error reply, so the bridge's lookup must show the server's message as a toast. The
 * second test checks the bridge against the host of the page currently loaded: a message sent
 * while another host is loaded makes no request. Both tests reset their canned answers in finally.
 */
package com.syteza.ngaridoctor.publicmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.sys.component.webview.SysWebViewFragment;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/**
 * A custom web link of the home grid opens the web page screen with the doctor's id filled in;
 * the page's "Android" bridge looks the patient up; 返回 goes back a page, or leaves the screen.
 */
public class WebViewTest extends AppTestCase {

    @Test
    public void opensGridLinkAndLooksUpPatientFromPage() throws Exception {
        // The first box's link contains ${doctorId}, which must come back replaced by 1001 in the
        // loaded URL; the second box, with link type 3, is never tapped here.
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", "{\"code\":200,\"msg\":\"\",\"body\":["
                + "{\"boxTxt\":\"胎心监护\",\"boxLink\":\"http://tools.example/fetal?doctorId=${doctorId}\",\"linkType\":\"2\",\"boxIcon\":\"\",\"used\":true,\"orderNum\":1},"
                + "{\"boxTxt\":\"转诊\",\"boxLink\":\"2\",\"linkType\":\"3\",\"boxIcon\":\"\",\"used\":true,\"orderNum\":2}]}");
        // A 609 reply makes the bridge's lookup fail, so the toast below must equal the reply's
        // msg.
        server.setAnswer("eh.patient", "getByMpiId", "{\"code\":609,\"msg\":\"患者不存在\",\"body\":null}");
        try {
            Activity home = logInAsDoctor();
            awaitCall("eh.scratchableService", "getScratchableOfDoctor");
            viewWithText(home.findViewById(R.id.mGridContainer), "胎心监护").performClick();
            Activity page = driver.settle(2000);
            assertEquals(WebViewActivity.class, page.getClass());
            assertEquals("胎心监护", ((TextView) page.findViewById(R.id.title)).getText().toString());
            WebView webView = ((SysWebViewFragment) ((WebViewActivity) page).getSupportFragmentManager()
                    .findFragmentById(R.id.webview_fragment)).getWebView();
            assertEquals("http://tools.example/fetal?doctorId=1001", shadowOf(webView).getLastLoadedUrl());

            Object bridge = shadowOf(webView).getJavascriptInterface("Android");
            // postMessage is called by reflection, as a page script calling Android.postMessage
            // would, with a patient id.
            bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "mpi-7");
            awaitCall("eh.patient", "getByMpiId");
            assertEquals("[\"mpi-7\"]", server.requests("eh.patient", "getByMpiId").get(0).args.toString());
            assertEquals("患者不存在", driver.lastToast());

            // a link followed on the page: 返回 goes back a page, then, with none behind, leaves the screen
            shadowOf(webView).pushEntryToHistory("http://tools.example/fetal?doctorId=1001");
            shadowOf(webView).pushEntryToHistory("http://tools.example/fetal/record/7");
            touchText("返回");
            // The first 返回 goes back within the WebView, so its URL returns to the grid link and
            // the screen stays open.
            assertEquals("http://tools.example/fetal?doctorId=1001", webView.getOriginalUrl());
            assertFalse(page.isFinishing());
            touchText("返回");
            assertEquals(HomeActivity.class, driver.settle(1000).getClass());
        } finally {
            server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", null);
            server.setAnswer("eh.patient", "getByMpiId", null);
        }
    }

    @Test
    public void bridgeAnswersOnlyPagesOfTheLinksHost() throws Exception {
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", "{\"code\":200,\"msg\":\"\",\"body\":["
                + "{\"boxTxt\":\"胎心监护\",\"boxLink\":\"http://tools.example/fetal\",\"linkType\":\"2\",\"boxIcon\":\"\",\"used\":true,\"orderNum\":1}]}");
        try {
            Activity home = logInAsDoctor();
            awaitCall("eh.scratchableService", "getScratchableOfDoctor");
            viewWithText(home.findViewById(R.id.mGridContainer), "胎心监护").performClick();
            WebViewActivity page = (WebViewActivity) driver.settle(2000);
            WebView webView = ((SysWebViewFragment) page.getSupportFragmentManager()
                    .findFragmentById(R.id.webview_fragment)).getWebView();
            Object bridge = shadowOf(webView).getJavascriptInterface("Android");
            // The page-load callbacks run once for the grid link before any other URL is loaded.
            shadowOf(webView).performSuccessfulPageLoadClientCallbacks();

            // a link on the page to another site, then back to the tools page: only the latter asks
            webView.loadUrl("http://news.example/today");
            driver.idle(200);
            bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "mpi-7");
            webView.loadUrl("http://tools.example/fetal/record/8");
            driver.idle(200);
            bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "mpi-8");
            awaitCall("eh.patient", "getByMpiId");
            // Exactly one lookup is recorded, for mpi-8; the mpi-7 message sent while news.example
            // was loaded made none.
            assertEquals("[[\"mpi-8\"]]", server.requests("eh.patient", "getByMpiId").stream()
                    .map(r -> r.args.toString()).collect(java.util.stream.Collectors.toList()).toString());
        } finally {
            server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", null);
        }
    }

    /**
     * Depth-first search, in child order, for the first TextView whose text equals text exactly;
     * it returns null when none matches, and callers then fail with a NullPointerException on
     * performClick.
     */
    private static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
