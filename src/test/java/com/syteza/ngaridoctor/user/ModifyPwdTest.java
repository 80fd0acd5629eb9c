package com.syteza.ngaridoctor.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

import standin.ServerStandIn;

/**
 * Change the password (ModifyPwdActivity, opened as Settings opens it) with the SMS code the
 * stand-in sends to the doctor's mobile; afterwards the app goes back to the login screen. The
 * typed code goes to the server with the new password, and the server's answer decides.
 */
public class ModifyPwdTest extends AppTestCase {

    @Test
    public void changesPasswordWithTheSmsCodeThenAsksToLogIn() {
        Activity home = logInAsDoctor();
        driver.start(new Intent(home, ModifyPwdActivity.class));
        Activity screen = driver.settle(1000);
        screen.findViewById(R.id.get_validate_code).performClick();
        awaitCall("eh.validateCode", "sendValidateCode");
        assertEquals("13800000001", server.requests("eh.validateCode", "sendValidateCode").get(0).args.get(0).asText());

        ((EditText) screen.findViewById(R.id.newpwd)).setText("newpass99");
        ((EditText) screen.findViewById(R.id.validate_code)).setText("999999");
        server.setAnswer("eh.changePwdService", "doChangePwd2", "{\"code\":609,\"msg\":\"验证码错误\",\"body\":null}");
        screen.findViewById(com.hyphenate.easeui.R.id.righttext).performClick();
        awaitCall("eh.changePwdService", "doChangePwd2");
        server.setAnswer("eh.changePwdService", "doChangePwd2", null);
        assertEquals("999999", server.requests("eh.changePwdService", "doChangePwd2").get(0).args.get(2).asText());
        assertEquals(screen.getString(R.string.pwd_reset_fail), driver.lastToast());
        assertEquals(screen, driver.settle(1000)); // taps closer than 500 ms count as one
        server.clearRequests();

        ((EditText) screen.findViewById(R.id.validate_code)).setText("135790");
        screen.findViewById(com.hyphenate.easeui.R.id.righttext).performClick();
        driver.idle(1000);
        assertEquals(screen.getString(R.string.reset_pwd_success), driver.lastToast());
        ServerStandIn.Request change = server.requests("eh.changePwdService", "doChangePwd2").get(0);
        assertEquals("13800000001", change.args.get(1).asText());
        assertEquals(StringUtils.encode("newpass99"), change.args.get(3).asText());
        assertEquals(UserLoginActivity.class, driver.settle(3000).getClass());
    }
}
