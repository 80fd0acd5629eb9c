/*
 * Changes the bound mobile, then checks the logout and a forgotten-password side path. The flow is
 * a wrong then right password, the new number's SMS code, and the change request. Confirming the
 * success dialog logs out to the login screen. The second test takes the forgotten-password link
 * on the password screen and checks that a refused code leaves the reset screen open.
 */
package com.syteza.ngaridoctor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ServerStandIn;

/**
 * Change the bound mobile number (ModifyMobileActivity, opened as Settings opens it): the
 * password first, then the new number with the SMS code the stand-in sends; afterwards the app
 * logs out to the login screen.
 */
public class ModifyMobileTest extends AppTestCase {

    @Test
    public void changesMobileWithPasswordAndSmsCodeThenLogsOut() {
        // Every test logs in first, because the mobile change starts from a signed-in doctor.
        Activity home = logInAsDoctor();
        driver.start(new Intent(home, ModifyMobileActivity.class));
        Activity screen = driver.settle(1000);
        ((EditText) screen.findViewById(R.id.ed_pwd)).setText("wrong999");
        screen.findViewById(R.id.btn_next_step).performClick();
        // A wrong password shows password_incorrect and the screen stays on ModifyMobileActivity.
        assertEquals(screen.getString(R.string.password_incorrect), driver.lastToast());
        assertEquals(ModifyMobileActivity.class, driver.settle(500).getClass());

        ((EditText) screen.findViewById(R.id.ed_pwd)).setText("test1234");
        screen.findViewById(R.id.btn_next_step).performClick();
        Activity verity = driver.settle(1000);
        assertEquals(ModifyMobileVerityActivity.class, verity.getClass());
        ((EditText) verity.findViewById(R.id.username)).setText("13900000002");
        verity.findViewById(R.id.get_validate_code).performClick();
        awaitCall("eh.remoteValidateCodeService", "sendVcodeForChangeDoctorMobile");
        // The code is sent to the new number, which is the first arg of
        // sendVcodeForChangeDoctorMobile.
        assertEquals("13900000002", server.requests("eh.remoteValidateCodeService", "sendVcodeForChangeDoctorMobile").get(0).args.get(0).asText());
        assertEquals(verity.getString(R.string.send_success), driver.lastToast());

        ((EditText) verity.findViewById(R.id.validate_code)).setText("112233");
        verity.findViewById(R.id.next_step).performClick();
        // The change is sent when next_step is clicked with the typed code.
        awaitCall("basic.changeUserMobileService", "changeMobileForDoctorUser");
        ServerStandIn.Request change = server.requests("basic.changeUserMobileService", "changeMobileForDoctorUser").get(0);
        // The first arg is the new mobile and the second is the typed code.
        assertEquals("13900000002", change.args.get(0).asText());
        assertEquals("112233", change.args.get(1).asText());
        assertTrue(driver.dialogTexts().contains(verity.getString(R.string.reset_mobile_success)));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The success dialog's negative button leads to the login screen, and exactly one
        // logon/logout request is recorded.
        assertEquals(UserLoginActivity.class, driver.settle(3000).getClass());
        assertEquals(1, server.requests().stream().filter(r -> r.path.endsWith("logon/logout")).count());
    }

    @Test
    public void forgottenPasswordSendsTheTypedCodeWithTheReset() {
        Activity home = logInAsDoctor();
        driver.start(new Intent(home, ModifyMobileActivity.class));
        // tv_forget_pwd on the password screen opens the forgotten-password form used here.
        driver.settle(1000).findViewById(R.id.tv_forget_pwd).performClick();
        Activity forget = driver.settle(1000);
        ((EditText) forget.findViewById(R.id.username)).setText("13800000001");
        forget.findViewById(R.id.get_validate_code).performClick();
        awaitCall("eh.validateCode", "sendValidateCode");
        Activity reset = resetWithRefusedCode(forget, ResetPassword4MobileActivity.class);
        // The screen returned by resetWithRefusedCode is still the one on top after settling.
        assertEquals(reset, driver.settle(1000));
    }
}
