/*
 * Checks the app's deep links in two ways: as a plain view intent, and as data on the launcher's
 * intent. The first test asserts that the manifest routes the scheme to SchemeFilterActivity and
 * that the path leads to ForgetPwdActivity. The second asserts that no login is made until the
 * confirm dialog is accepted, and that exactly one login with the link's ID follows.
 */
package com.syteza.ngaridoctor.welcome;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.user.ForgetPwdActivity;

import org.junit.Test;

/**
 * A link with the app's scheme opens SchemeFilterActivity, which routes its path through ARouter. A launch
 * with a link that carries ID and Password asks before it logs in with them, then opens the link's route.
 */
public class SchemeFilterTest extends AppTestCase {

    @Test
    public void linkOpensTheScreenOfItsRoute() {
        driver.launch();
        driver.settle(5000);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ngrdoctor://doctor/main/forgetpwd"));
        // Resolving the intent checks the manifest's filter for the scheme rather than starting a
        // class directly.
        ResolveInfo target = driver.app().getPackageManager().resolveActivity(view, 0);
        assertEquals(SchemeFilterActivity.class.getName(), target.activityInfo.name);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        driver.start(view);
        assertEquals(ForgetPwdActivity.class, driver.settle(2000).getClass());
    }

    @Test
    public void launchLinkWithCredentialsAsksThenLogsInAndOpensItsRoute() {
        Intent launch = driver.app().getPackageManager().getLaunchIntentForPackage(driver.app().getPackageName());
        // The password goes into the link already passed through StringUtils.encryptPassword.
        launch.setData(Uri.parse("ngrdoctor://doctor/main/forgetpwd?ID=13800000001&Password=" + StringUtils.encryptPassword("test1234")));
        driver.start(launch);
        assertEquals(WelcomeGuideActivity.class, driver.settle(5000).getClass());
        assertEquals(0, server.requests().stream().filter(r -> r.path.endsWith("logon/login")).count());
        tapDialogButton("确定");
        assertEquals(ForgetPwdActivity.class, driver.settle(5000).getClass());
        assertEquals(1, server.requests().stream()
                .filter(r -> r.path.endsWith("logon/login") && r.body.contains("13800000001")).count());
    }
}
