package com.syteza.ngaridoctor.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** P4: the home screen checks for a newer version; taking the update downloads the APK. */
public class UpdateCheckTest extends AppTestCase {

    @Test
    public void offersNewerVersionAndDownloadsIt() {
        server.setAnswer("eh.versionControlEx", "checkVersion", "{\"code\":200,\"msg\":\"\",\"body\":{\"version\":\"99.0.0\","
                + "\"prgAddress\":\"" + server.baseUrl() + "download/doctor.apk\",\"md5\":\"\",\"updateStrategy\":1,"
                + "\"updateContent\":\"修复已知问题/n优化体验\",\"minVersion\":\"\"}}");
        try {
            logInAsDoctor();
            awaitCall("eh.versionControlEx", "checkVersion");
            assertEquals("[1,3,1]", server.requests("eh.versionControlEx", "checkVersion").get(0).args.toString());
            String shown = String.join("|", driver.dialogTexts());
            assertTrue(shown, shown.contains("99.0.0"));
            assertTrue(shown, shown.contains("优化体验"));

            // The system creates the service and hands its binder to whoever binds it.
            UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
            shadowOf(driver.app()).setComponentNameAndServiceForBindService(
                    new ComponentName(driver.app(), UpdateService.class), service.onBind(null));
            Dialog dialog = ShadowDialog.getLatestDialog();
            viewWithText(dialog.getWindow().getDecorView(), "立即更新").performClick();
            service.onBind(shadowOf(driver.app()).peekNextStartedService());
            driver.settle(2000);
            for (int i = 0; i < 30 && server.requests().stream().noneMatch(r -> r.path.endsWith("download/doctor.apk")); i++) {
                driver.idle(100);
            }
            assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith("download/doctor.apk")));
        } finally {
            server.setAnswer("eh.versionControlEx", "checkVersion", null);
        }
    }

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
