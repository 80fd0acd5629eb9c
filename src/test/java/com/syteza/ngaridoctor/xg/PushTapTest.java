package com.syteza.ngaridoctor.xg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.android.sys.component.webview.SysWebViewFragment;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.information.ArticleDetailWebViewActivity;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** Tapping a push notification opens its target: a teaching page, a recipe-check page, or the home screen; a Huawei token reaches the server. */
public class PushTapTest extends AppTestCase {

    /** The intent an XG notification carries: its custom content as a query parameter. */
    private Intent tap(String customContent) {
        // The content is URL-encoded so its quotes and braces survive inside the query parameter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("xgscreen://com.syteza.ngaridoctor/notify?custom_content="
                + Uri.encode(customContent)));
        intent.setClass(driver.app(), NotifyTransferActivity.class);
        // The flag lets the intent start an activity from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Test
    public void opensTeachingPageAndHome() {
        logInAsDoctor();
        // aty_attr holds JSON inside a JSON string, hence the doubled escaping.
        driver.start(tap("{\"action_type\":1,\"activity\":\"TEACH_DETAIL\",\"aty_attr\":\"{\\\"url\\\":\\\"http://teach.example/a/12\\\"}\"}"));
        Activity page = driver.settle(2000);
        assertEquals(WebViewActivity.class, page.getClass());
        WebView webView = ((SysWebViewFragment) ((WebViewActivity) page).getSupportFragmentManager()
                .findFragmentById(R.id.webview_fragment)).getWebView();
        // The page's URL is read from the web view the fragment loaded, not from the intent.
        assertEquals("http://teach.example/a/12", shadowOf(webView).getLastLoadedUrl());
        touchText("返回"); // no page behind it: the page screen closes
        assertTrue(page.isFinishing());

        driver.start(tap("{\"action_type\":1,\"activity\":\"HOME\"}"));
        assertEquals(HomeActivity.class, driver.settle(2000).getClass());
    }

    @Test
    public void opensArticlePageAtItsAddress() {
        logInAsDoctor();
        driver.start(tap("{\"action_type\":1,\"activity\":\"INFORMATION_DETAIL\",\"aty_attr\":\"{\\\"url\\\":\\\"http://article.example/a/31\\\"}\"}"));
        Activity page = driver.settle(2000);
        assertEquals(ArticleDetailWebViewActivity.class, page.getClass());
        // The article screen keeps its web view in a fragment with another id, webapp.
        WebView webView = ((SysWebViewFragment) ((ArticleDetailWebViewActivity) page).getSupportFragmentManager()
                .findFragmentById(R.id.webapp)).getWebView();
        assertEquals("http://article.example/a/31", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void recipeCheckPageGetsTheLoginOnlyOnTheAppsOwnHost() {
        logInAsDoctor();
        // Must finish before the recipe push, since the host check below depends on the host it
        // names.
        awaitCall("eh.unLoginSevice", "getParams"); // names the app's page host
        driver.start(tap("{\"action_type\":1,\"activity\":\"RECIPE_CHECK_LIST\",\"aty_attr\":\"{\\\"url\\\":\\\"" + server.baseUrl() + "recipecheck/list.html\\\"}\"}"));
        String url = driver.settle(2000).getIntent().getStringExtra("url");
        // On the app's host, the login mobile, the password and an access token are appended as
        // un, psd and accessToken.
        assertTrue(url, url.startsWith(server.baseUrl() + "recipecheck/list.html?un=13800000001&psd=") && url.contains("&accessToken="));

        driver.start(tap("{\"action_type\":1,\"activity\":\"RECIPE_CHECK_LIST\",\"aty_attr\":\"{\\\"url\\\":\\\"http://recipe.example/list.html\\\"}\"}"));
        // On any other host the URL is passed on unchanged.
        assertEquals("http://recipe.example/list.html", driver.settle(2000).getIntent().getStringExtra("url"));
    }

    @Test
    public void huaweiTokenIsSavedWithTheClientId() {
        logInAsDoctor();
        String clientId = com.syteza.ngaridoctor.AppSession.clientId;
        driver.app().sendBroadcast(new Intent().setClass(driver.app(), HWPushMessageReceiver.class).putExtra("token", "hw-token-77"));
        awaitCall("eh.hwTokenService", "saveOrUpdateHwToken");
        // The request's arguments in order: the client id read after login, the token from the
        // broadcast, and 1.
        assertEquals("[" + clientId + ",\"hw-token-77\",1]",
                server.requests("eh.hwTokenService", "saveOrUpdateHwToken").get(0).args.toString());
    }
}
