/*
 * Checks the update offer that follows a doctor's login, and the download it starts. The version
 * answer names a newer version, a download address on the same server, and the MD5 of the body
 * that server gives the download. The test taps the update button, then polls until the app starts
 * an ACTION_VIEW intent. It checks the download request, the intent's action and the APK MIME
 * type.
 */
package com.syteza.ngaridoctor.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home screen checks for a newer version; taking the update downloads the APK. */
public class UpdateCheckTest extends AppTestCase {

    @Test
    public void offersNewerVersionAndDownloadsIt() throws Exception {
        // The stand-in answers the download with its empty success; the update names that file's MD5.
        String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
                .digest("{\"code\":200,\"msg\":\"\",\"body\":null}".getBytes("UTF-8"))));
        // The download address is built from server.baseUrl(), so the APK request reaches the same
        // server and is recorded there.
        server.setAnswer("eh.versionControlEx", "checkVersion", "{\"code\":200,\"msg\":\"\",\"body\":{\"version\":\"99.2.1\","
                + "\"prgAddress\":\"" + server.baseUrl() + "download/doctor-9921.apk\",\"md5\":\"" + md5 + "\",\"updateStrategy\":1,"
                + "\"updateContent\":\"修复已知问题/n优化体验\",\"minVersion\":\"\"}}");
        try {
            logInAsDoctor();
            awaitCall("eh.versionControlEx", "checkVersion");
            // The check call's args are compared as JSON text.
            assertEquals("[1,3,1]", server.requests("eh.versionControlEx", "checkVersion").get(0).args.toString());
            String shown = String.join("|", driver.dialogTexts());
            assertTrue(shown, shown.contains("99.2.1"));
            assertTrue(shown, shown.contains("优化体验"));

            Dialog dialog = ShadowDialog.getLatestDialog();
            // The update button is looked up by its text inside the latest dialog's decor view.
            findView(dialog.getWindow().getDecorView(), TextView.class, "立即更新").performClick();
            // Once the file is whole (its MD5 is the one named), the app hands it to the installer.
            Intent install = null;
            // Up to 50 rounds of idle(100) plus a real 50 ms sleep; the sleep gives time to work
            // that runs off the main looper.
            for (int i = 0; i < 50 && install == null; i++) {
                driver.idle(100);
                Thread.sleep(50);
                // Drains every intent started so far, keeping the first ACTION_VIEW one; other
                // intents are set aside, and the loop stops once one is found.
                for (Intent next; install == null && (next = shadowOf(driver.app()).getNextStartedActivity()) != null; ) {
                    install = Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
                }
            }
            assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith("download/doctor-9921.apk")));
            // The last toast is the failure message, so a failed download shows what the app
            // reported; a null install is compared as a null action instead of throwing.
            assertEquals(String.valueOf(driver.lastToast()), Intent.ACTION_VIEW, install == null ? null : install.getAction());
            // Runs only once the assertion above has passed, so install is not null here.
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.setAnswer("eh.versionControlEx", "checkVersion", null);
        }
    }
}
