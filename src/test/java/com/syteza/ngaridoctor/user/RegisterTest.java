package com.syteza.ngaridoctor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Register a doctor account from the login screen: the mobile with the stand-in's SMS code,
 * then name, ID card, hospital and department; the app submits the account and returns to the
 * login screen with the new mobile filled in.
 */
public class RegisterTest extends AppTestCase {

    /**
     * Clicks the row at the given adapter position; the row must already be bound and laid out,
     * since otherwise findViewHolderForAdapterPosition gives null and this call throws.
     */
    private static void pick(Activity list, int recyclerId, int position) {
        ((RecyclerView) list.findViewById(recyclerId)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void registersADoctorAccountWithTheSmsCode() {
        driver.launch();
        driver.settle(5000).findViewById(R.id.register).performClick();
        Activity register = driver.settle(1000);
        assertEquals(RegisterActivity.class, register.getClass());
        ((EditText) register.findViewById(R.id.username)).setText("13800000002");
        register.findViewById(R.id.get_validate_code).performClick();
        awaitCall("eh.unLoginSevice", "sendVCode");
        // The first sendVCode request must carry the typed mobile as its first argument.
        assertEquals("13800000002", server.requests("eh.unLoginSevice", "sendVCode").get(0).args.get(0).asText());
        ((EditText) register.findViewById(R.id.validate_code)).setText("000000");
        register.findViewById(R.id.next_step).performClick();
        // A wrong code gives the validate_code_error toast and the registration screen stays
        // current.
        assertEquals(register.getString(R.string.validate_code_error), driver.lastToast());
        driver.idle(1000); // a second tap sooner would be taken for a double tap
        ((EditText) register.findViewById(R.id.validate_code)).setText("246810");
        register.findViewById(R.id.next_step).performClick();

        Activity info = driver.settle(1000);
        assertEquals(AppendRegisterInfoActivity.class, info.getClass());
        ((EditText) info.findViewById(R.id.name)).setText("李华");
        ((EditText) info.findViewById(R.id.idcardNo)).setText("11010519491231002X");
        info.findViewById(R.id.register).performClick();
        // Submitting before a hospital and a department are picked gives the lack_of_info toast.
        assertEquals(info.getString(R.string.lack_of_info), driver.lastToast());
        info.findViewById(R.id.rl_hospital).performClick();
        driver.settle(500);
        awaitCall("eh.unLoginSevice", "findByAddrAreaLikeInWithOtherUnLogin");
        pick(driver.current(), R.id.recyclerview, 0);
        assertEquals(info, driver.settle(1000));
        info.findViewById(R.id.rl_zhuanke).performClick();
        driver.settle(500);
        // Waits for two getOrganProfessionTeam calls, not one, before picking the second row of
        // the department list.
        awaitCalls("eh.unLoginSevice", "getOrganProfessionTeam", 2);
        pick(driver.current(), R.id.mRecyclerview, 1);
        assertEquals(info, driver.settle(1000));
        info.findViewById(R.id.register).performClick();
        awaitCall("eh.unLoginSevice", "RegisteredDoctorAccount");

        // Arguments are checked by position, so a change to the order of the
        // RegisteredDoctorAccount parameters breaks these checks.
        JsonNode account = server.requests("eh.unLoginSevice", "RegisteredDoctorAccount").get(0).args;
        assertEquals("13800000002", account.get(0).asText());
        assertEquals("李华", account.get(1).asText());
        assertEquals("11010519491231002X", account.get(2).asText());
        assertEquals(1, account.get(3).asInt());
        assertEquals("301", account.get(4).asText());
        assertTrue(driver.dialogTexts().contains(info.getString(R.string.register_success)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog returns to the login screen with the new mobile already in
        // the username field.
        Activity login = driver.settle(2000);
        assertEquals(UserLoginActivity.class, login.getClass());
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }
}
