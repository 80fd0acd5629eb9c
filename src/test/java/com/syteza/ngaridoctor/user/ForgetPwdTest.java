/*
 * Resets a forgotten password from the login screen, then checks the reset request's arguments.
 * The test asks for an SMS code for the number and lets resetWithRefusedCode try a code that is
 * refused. It then returns to the form, clears the recorded requests, and types 135790 with a new
 * password. The reset must land on the home screen.
 */
package com.syteza.ngaridoctor.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

import standin.ServerStandIn;

/**
 * Reset a forgotten password from the login screen with the stand-in's SMS code, then log in with it.
 * The typed code goes to the server with the new password, and the server's answer decides.
 */
public class ForgetPwdTest extends AppTestCase {

    @Test
    public void resetsPasswordWithTheSmsCodeAndLogsIn() {
        driver.launch();
        // settle(5000) gives the launcher time to reach the login screen before forget_pwd is
        // clicked.
        driver.settle(5000).findViewById(R.id.forget_pwd).performClick();
        Activity forget = driver.settle(1000);
        assertEquals(ForgetPwdActivity.class, forget.getClass());
        ((EditText) forget.findViewById(R.id.username)).setText("13800000001");
        forget.findViewById(R.id.get_validate_code).performClick();
        awaitCall("eh.validateCode", "sendValidateCode");
        // The first arg of the code request is the typed mobile.
        assertEquals("13800000001", server.requests("eh.validateCode", "sendValidateCode").get(0).args.get(0).asText());

        Activity refused = resetWithRefusedCode(forget, ResetPasswordActivity.class);
        // The screen reached with the refused code is finished, which brings back the same forget
        // form.
        refused.finish();
        assertEquals(forget, driver.settle(1000));
        // Cleared so that get(0) below is the reset sent with 135790, not the earlier refused one.
        server.clearRequests();

        ((EditText) forget.findViewById(R.id.validate_code)).setText("135790");
        forget.findViewById(R.id.next_step).performClick();
        Activity reset = driver.settle(1000);
        assertEquals(ResetPasswordActivity.class, reset.getClass());
        ((EditText) reset.findViewById(R.id.pwd)).setText("test1234");
        reset.findViewById(R.id.next_step).performClick();
        assertEquals(HomeActivity.class, driver.settle(5000).getClass());
        ServerStandIn.Request change = server.requests("eh.changePwdService", "doChangePwd2").get(0);
        assertEquals("13800000001", change.args.get(1).asText());
        assertEquals("135790", change.args.get(2).asText());
        // The password is sent encrypted; it is compared with StringUtils.encryptPassword applied
        // to the same text.
        assertEquals(StringUtils.encryptPassword("test1234"), change.args.get(3).asText());
    }
}
