/*
 * Logs in from the launcher's login screen. A good login opens home with one login request. Each
 * bad login is refused with a toast: a wrong password, an unknown mobile, an empty password and an
 * empty mobile. Only the first two reach the server.
 */
package com.syteza.ngaridoctor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** Log in from the launcher's login screen with the stand-in's doctor. */
public class LoginTest extends AppTestCase {

    /**
     * Launches the app and asserts that the first settled screen is the login screen.
     */
    private Activity loginScreen() {
        driver.launch();
        Activity screen = driver.settle(5000);
        assertEquals(UserLoginActivity.class, screen.getClass());
        return screen;
    }

    /**
     * Fills both fields, clicks login and returns the screen on top after settling.
     */
    private Activity logIn(Activity screen, String mobile, String pwd) {
        ((EditText) screen.findViewById(R.id.username)).setText(mobile);
        ((EditText) screen.findViewById(R.id.pwd)).setText(pwd);
        screen.findViewById(R.id.login).performClick();
        return driver.settle(5000);
    }

    @Test
    public void logsInAndOpensHome() {
        Activity home = logIn(loginScreen(), "13800000001", "test1234");
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(1, server.requests().stream().filter(r -> r.path.endsWith("logon/login")).count());
    }

    @Test
    public void refusesWrongPasswordUnknownMobileAndEmptyFields() {
        Activity screen = loginScreen();
        logIn(screen, "13800000001", "wrong999");
        assertEquals(UserLoginActivity.class, driver.current().getClass());
        assertEquals("密码格式错误", driver.lastToast());
        // After a refusal the password box is emptied.
        assertEquals("", ((EditText) screen.findViewById(R.id.pwd)).getText().toString());

        logIn(screen, "13900000009", "test1234");
        assertEquals("手机号不存在", driver.lastToast());

        logIn(screen, "13800000001", "");
        assertEquals("请输入密码", driver.lastToast());
        logIn(screen, "", "test1234");
        assertEquals("请输入手机号", driver.lastToast());
        // Only the wrong-password and unknown-mobile attempts reach logon/login; the empty-field
        // attempts are stopped before any request.
        assertEquals(2, server.requests().stream().filter(r -> r.path.endsWith("logon/login")).count());
        assertEquals(UserLoginActivity.class, driver.current().getClass());
    }
}
