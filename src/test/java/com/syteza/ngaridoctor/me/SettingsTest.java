/*
 * Exercises the settings screen reached from the me tab: the version label, cache clearing, logout
 * and what logout resets, the push screen's toggle with its save on leaving, and the feature
 * introduction pages. Each test starts through openSettings, which logs in and walks home, me tab,
 * settings. Logout goes through the confirmation dialog's positive button, taken from the latest
 * dialog shown. Tests that override a server answer restore the default in finally.
 */
package com.syteza.ngaridoctor.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.user.UserLoginActivity;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ServerStandIn;

/** The settings screen opened from the me tab, and its push (do-not-disturb) settings. */
public class SettingsTest extends AppTestCase {

    /**
     * Shared entry point: logs in, taps the me tab, waits, taps settings and asserts the settings
     * screen came up, returning it for the caller to drive.
     */
    private Activity openSettings() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.settings).performClick();
        Activity settings = driver.settle(2000);
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    /** The settings screen shows the version; clearing the cache says so; logging out returns to the login screen. */
    @Test
    public void clearsCacheAndLogsOut() {
        Activity settings = openSettings();
        String version = ((TextView) settings.findViewById(R.id.tv_version)).getText().toString();
        // The version label starts with a lowercase v; the failure message shows the actual text.
        assertTrue(version, version.startsWith("v"));

        settings.findViewById(R.id.layout_cleancache).performClick();
        // Waits long enough for the clean to finish and its toast to be the latest one.
        driver.idle(1500);
        assertEquals(settings.getString(R.string.clean_over), driver.lastToast());

        settings.findViewById(R.id.exit_account).performClick();
        driver.idle(300);
        // The confirmation dialog must be up, showing the logout prompt string, before its
        // positive button is clicked.
        assertTrue(driver.dialogTexts().contains(settings.getString(R.string.unlogin_current_account)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(UserLoginActivity.class, driver.settle(3000).getClass());
        // Logout both opens the login screen and finishes settings.
        assertTrue(settings.isFinishing());
    }

    /** The stored do-not-disturb hours show; turning it off and leaving saves the new state. */
    @Test
    public void showsAndSavesDoNotDisturb() {
        Activity settings = openSettings();
        settings.findViewById(R.id.ll_notify_setting).performClick();
        Activity push = driver.settle(1000);
        assertEquals(MessagePushSettingActivity.class, push.getClass());
        // The push screen reads its stored config on open; the request's first argument is the
        // login's user id.
        awaitCall("basic.userNotifyConfigService", "getUserNotifyConfig");
        assertEquals("13800000001", server.requests("basic.userNotifyConfigService", "getUserNotifyConfig").get(0).args.get(0).asText());
        // Both stored hours must appear as text on the push screen.
        assertTrue(driver.texts().contains("22:00"));
        assertTrue(driver.texts().contains("07:00"));

        // One click flips the receive-message toggle off; nothing is saved until the screen is
        // left.
        push.findViewById(R.id.tb_receive_message).performClick();
        // Leaving through onKeyDown with KEYCODE_BACK is what triggers the saveOrUpdate call
        // awaited next.
        push.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitCall("basic.userNotifyConfigService", "saveOrUpdate");
        ServerStandIn.Request save = server.requests("basic.userNotifyConfigService", "saveOrUpdate").get(0);
        // Status "0" is the state saved after the single toggle click; userId repeats the same
        // login id used for the read.
        assertEquals("0", save.args.get(0).get("status").asText());
        assertEquals("13800000001", save.args.get(0).get("userId").asText());
        assertEquals("保存成功", driver.lastToast());
        assertTrue(push.isFinishing());
    }

    /** After logging out, the app no longer counts the doctor as logged in. */
    @Test
    public void loggingOutEndsTheLogin() {
        Activity settings = openSettings();
        settings.findViewById(R.id.exit_account).performClick();
        driver.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(UserLoginActivity.class, driver.settle(3000).getClass());
        // Checks the login state itself, not just the screen shown.
        assertFalse(com.syteza.ngaridoctor.loginsdk.LoginManager.getInstance().isLoggedIn());
    }

    /** After logging out, the next doctor to log in opens the TPN calculator with his own login, not the last one's. */
    @Test
    public void nextDoctorOpensTheTpnCalculatorAsHimself() {
        // A grid with a single entry whose boxLink "15" is the key openFromHomeGrid and gridItem
        // look it up by.
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", "{\"code\":200,\"msg\":\"\",\"body\":["
                + "{\"boxTxt\":\"TPN计算器\",\"boxLink\":\"15\",\"linkType\":\"3\",\"boxIcon\":\"\",\"used\":true,\"orderNum\":1}]}");
        try {
            Activity page = openFromHomeGrid("15");
            String url = page.getIntent().getStringExtra("url");
            // The page URL carries the login as the un parameter; the trailing & makes the check
            // match the whole value, not a prefix of a longer id.
            assertTrue(url, url.contains("un=13800000001&"));
            page.onBackPressed();
            Activity home = driver.settle(1000);
            home.findViewById(R.id.home_tab_me).performClick();
            driver.idle(1000);
            home.findViewById(R.id.settings).performClick();
            driver.settle(2000).findViewById(R.id.exit_account).performClick();
            driver.idle(300);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(UserLoginActivity.class, driver.settle(3000).getClass());

            // Clearing recorded requests leaves only the second doctor's calls to be checked after
            // the next login.
            server.clearRequests();
            logInAs("13800000005");
            home = declineRatingPrompt(); // the app's second start in this process asks for a rating
            awaitCall("eh.scratchableService", "getScratchableOfDoctor");
            gridItem(home.getWindow().getDecorView(), "15").performClick();
            url = driver.settle(3000).getIntent().getStringExtra("url");
            // The second doctor's id must appear in the URL, so the login in the link is read
            // afresh after the first session ended.
            assertTrue(url, url.contains("un=13800000005&"));
        } finally {
            server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", null);
        }
    }

    /** Turning do-not-disturb on and dismissing its explanation with back leaves it off, and leaving saves it off. */
    @Test
    public void dismissingTheDoNotDisturbHintLeavesItOff() {
        Activity settings = openSettings();
        settings.findViewById(R.id.ll_notify_setting).performClick();
        Activity push = driver.settle(1000);
        awaitCall("basic.userNotifyConfigService", "getUserNotifyConfig");
        // Two clicks on the toggle; the second raises a dialog that is dismissed below.
        push.findViewById(R.id.tb_receive_message).performClick();
        push.findViewById(R.id.tb_receive_message).performClick();
        driver.idle(300);
        // Dismissing with back rather than a dialog button is the path under test.
        ShadowDialog.getLatestDialog().onBackPressed();
        driver.idle(300);
        push.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitCall("basic.userNotifyConfigService", "saveOrUpdate");
        // Status "0" shows the dismissed dialog left the toggle off when it was saved.
        assertEquals("0", server.requests("basic.userNotifyConfigService", "saveOrUpdate").get(0).args.get(0).get("status").asText());
    }

    /** The settings' feature introductions list; a row opens its introduction. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void showsFeatureIntroductions() throws java.io.IOException {
        openSettings();
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList(
                "设置", "修改密码", "更换手机号", "消息推送", "清除缓存", "联系客服", "功能介绍", "退出登录")));
        // NATIVE graphics mode, set on this method, lets the screenshot draw the real layout into
        // target/settings.png; nothing compares it.
        driver.screenshot(new java.io.File("target/settings.png"));
        tapText("功能介绍");
        assertEquals(FunctionListActivity.class, driver.settle(1000).getClass());
        tapText("双向转诊");
        assertEquals(FunctionIntroduceActivity.class, driver.settle(1000).getClass());
        // The introduction text for the tapped row must show, along with its second feature line.
        assertTrue(driver.texts().toString(), driver.texts().contains("在上下级医院之间为患者申请转诊。"));
        assertTrue(driver.texts().contains("接收转诊"));
        // Finishing the introduction returns to the function list, where opensGuide expects to
        // touch its rows.
        driver.current().finish();
        driver.settle(1000);
        opensGuide("移动会诊", "html/guide.html");
        opensGuide("云门诊", "html/remote_opt_guide.html");
    }

    /** Touches the introductions' row showing the given word: its page is the app's own asset, headed by that word. */
    private void opensGuide(String row, String asset) throws java.io.IOException {
        touchText(row);
        Activity guide = driver.settle(1000);
        assertEquals(com.syteza.ngaridoctor.publicmodule.WebViewActivity.class, guide.getClass());
        WebView page = (WebView) findView(guide.getWindow().getDecorView(), WebView.class, null);
        // The guide is loaded by file URL from the app's assets; Robolectric's WebView shadow
        // records the last URL loaded.
        assertEquals("file:///android_asset/" + asset, shadowOf(page).getLastLoadedUrl());
        // Reading the same asset directly checks that its h3 heading equals the row touched, tying
        // each row to its own page.
        String html = new String(guide.getAssets().open(asset).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<h3>" + row + "</h3>"));
        // Finishing returns to the list so the next opensGuide call can touch its row.
        guide.finish();
        driver.settle(1000);
    }
}
