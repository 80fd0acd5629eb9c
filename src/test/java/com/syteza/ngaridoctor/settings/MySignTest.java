/*
 * Covers the e-signature flow from the profile. A password dialog guards MySignActivity, then the
 * drawing screen hosts a WebView pad whose page hands the image back through a script bridge. The
 * image is then saved with createOrUpdatePersonalSeal. The first test drives this through the
 * screens, including a wrong password. The second calls the bridge from another thread and expects
 * the same save, toast and finish.
 */
package com.syteza.ngaridoctor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** My e-signature, from my profile: the login password first, then the drawn signature is saved. */
public class MySignTest extends AppTestCase {

    /**
     * Taps the sign row on the current screen, which must be the profile, answers the password
     * dialog that opens with it and returns MySignActivity. A wrong password leaves an error
     * dialog for the caller.
     */
    private Activity openMySign(String password) {
        driver.current().findViewById(R.id.rl_my_sign).performClick();
        Activity sign = driver.settle(1000);
        assertEquals(MySignActivity.class, sign.getClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the password check finish before the caller looks at dialogs or requests.
        driver.idle(300);
        return sign;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsAndSavesSignature() throws Exception {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.rl_me).performClick();
        driver.settle(2000);

        // A wrong password is refused.
        Activity sign = openMySign("wrong");
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains(sign.getString(R.string.ngr_settings_me_password_error_hint)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissing the error dialog and settling returns to the profile, so openMySign can tap
        // its row again.
        driver.settle(1000);

        sign = openMySign("test1234");
        awaitCall("eh.doctorService", "isDoctorSign");
        // isDoctorSign is asked with the doctor id once the right password is in.
        assertEquals("[1001]", server.requests("eh.doctorService", "isDoctorSign").get(0).args.toString());
        tapText("重写签名");
        Activity draw = driver.settle(1000);
        assertEquals(MySignDrawActivity.class, draw.getClass());

        // The pad is the app's own page; a finger on it enables 提交, which asks the page for the image.
        WebView pad = draw.findViewById(R.id.wbv_draw);
        assertEquals("file:///android_asset/sign/draw.html", shadowOf(pad).getLastLoadedUrl());
        assertTrue("the canvas and getSign() need JavaScript", pad.getSettings().getJavaScriptEnabled());
        String html = new String(draw.getAssets().open("sign/draw.html").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<canvas") && html.contains("myJs.getSign("));
        touchText("请在此处书写您的签名"); // the hint over the pad hands the finger on to it
        touchText("提交");
        // 提交 loads javascript:getSign() into the pad, which the page answers through the bridge.
        assertEquals("javascript:getSign()", shadowOf(pad).getLastLoadedUrl());

        // The page answers through its script bridge with the image drawn, a PNG in base64.
        Object page = shadowOf(pad).getJavascriptInterface("myJs");
        // The bridge object's method is reached by reflection with setAccessible and called as the
        // page would call it.
        Method getSign = page.getClass().getMethod("getSign", String.class);
        getSign.setAccessible(true);
        getSign.invoke(page, "iVBORw0KGgoSIGN");
        awaitCall("eh.eSignService", "createOrUpdatePersonalSeal");
        assertEquals("[1001,\"iVBORw0KGgoSIGN\"]", server.requests("eh.eSignService", "createOrUpdatePersonalSeal").get(0).args.toString());
        assertEquals("保存成功", driver.lastToast());
        // Saving finishes the drawing screen with RESULT_OK and isOk set to true for the screen
        // that opened it.
        assertTrue(draw.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        assertTrue(shadowOf(draw).getResultIntent().getBooleanExtra("isOk", false));
    }

    /** The page's bridge answers on the WebView's own thread, not the main one; the drawn signature is still saved. */
    @Test
    public void savesSignatureSentOnTheBridgeThread() throws Exception {
        logInAsDoctor();
        // The drawing screen is started directly, skipping the profile and password screens.
        Activity draw = driver.start(new Intent(driver.app(), MySignDrawActivity.class));
        Object page = shadowOf((WebView) draw.findViewById(R.id.wbv_draw)).getJavascriptInterface("myJs");
        Method getSign = page.getClass().getMethod("getSign", String.class);
        getSign.setAccessible(true);
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread bridge = new Thread(() -> {
            try {
                getSign.invoke(page, "iVBORw0KGgoSIGN");
            } catch (Exception e) {
                // The reflective call wraps the bridge's own exception, so its cause is kept to
                // show the real error.
                thrown.set(e.getCause() != null ? e.getCause() : e);
            }
        }, "JavaBridge");
        bridge.start();
        // Joining first makes the thread's outcome final before it is asserted.
        bridge.join();
        assertEquals(null, thrown.get());
        awaitCall("eh.eSignService", "createOrUpdatePersonalSeal");
        assertEquals("[1001,\"iVBORw0KGgoSIGN\"]", server.requests("eh.eSignService", "createOrUpdatePersonalSeal").get(0).args.toString());
        assertEquals("保存成功", driver.lastToast());
        assertTrue(draw.isFinishing());
    }
}
