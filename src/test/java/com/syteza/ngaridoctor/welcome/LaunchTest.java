/*
 * Checks a fresh launch and then a relaunch after a manual login. The first launch must not call
 * logon/login, since no credentials are saved. The manual login writes persist/user.json, and the
 * relaunch then makes exactly one login request carrying the saved mobile.
 */
package com.syteza.ngaridoctor.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.user.UserLoginActivity;
import com.syteza.ngaridoctor.zlys.R;

import java.io.File;

import org.junit.Test;

/** The launcher asks for its permissions, then opens the login screen; once credentials are saved it logs in by itself. */
public class LaunchTest extends AppTestCase {

    @Test
    public void asksPermissionsOpensLoginThenLogsInByItself() {
        Activity splash = driver.launch();
        assertEquals(WelcomeGuideActivity.class, splash.getClass());
        Activity login = driver.settle(5000);
        assertEquals(UserLoginActivity.class, login.getClass());
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}) {
            assertEquals(PackageManager.PERMISSION_GRANTED, splash.checkSelfPermission(permission)); // asked, and allowed by the driver
        }
        assertEquals(0, server.requests().stream().filter(r -> r.path.endsWith("logon/login")).count());

        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwd)).setText("test1234");
        // A manual login with the test doctor's mobile and password must land on HomeActivity.
        login.findViewById(R.id.login).performClick();
        assertEquals(HomeActivity.class, driver.settle(5000).getClass());
        assertTrue(new File(login.getApplicationInfo().dataDir, "persist/user.json").exists());

        // Clears the first login so the count below sees only the relaunch's automatic one.
        server.clearRequests();
        driver.launch();
        assertEquals(HomeActivity.class, declineRatingPrompt().getClass());
        // Exactly one, so a launcher that logs in twice fails here.
        assertEquals(1, server.requests().stream()
                .filter(r -> r.path.endsWith("logon/login") && r.body.contains("13800000001")).count());
    }
}
