package com.syteza.ngaridoctor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** M10: payout accounts, from my revenue: the bound mobile shows masked; an Alipay account is bound after the login password. */
public class PayWaysTest extends AppTestCase {

    @Test
    public void bindsAlipayAccount() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.my_revenue).performClick();
        driver.settle(2000);
        server.setAnswer("eh.doctorAccount", "getAccountByDoctorId",
                "{\"code\":200,\"msg\":\"\",\"body\":{\"doctorId\":1001,\"inCome\":1250.5,\"payOut\":200.0,\"payMobile\":\"13912345678\"}}");
        try {
            assertTrue(driver.current() + " " + driver.texts(), driver.texts().contains("账户绑定"));
            tapText("账户绑定");
            Activity ways = driver.settle(1000);
            assertEquals(PayWaysActivity.class, ways.getClass());
            awaitCalls("eh.doctorAccount", "getAccountByDoctorId", 2);
            assertTrue(driver.texts().toString(), driver.texts().contains("139****5678"));
        } finally {
            server.setAnswer("eh.doctorAccount", "getAccountByDoctorId", null);
        }

        tapText("支付宝");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.content)).setText("test1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity edit = driver.settle(1000);
        assertEquals(EditInfoActivity.class, edit.getClass());

        EditText field = (EditText) edit.findViewById(R.id.singleline);
        field.setText("not-an-account");
        edit.findViewById(com.hyphenate.easeui.R.id.righttext).performClick();
        assertEquals(edit.getString(R.string.revenue_zhifubao_format_error), driver.lastToast());

        driver.idle(1000);
        field.setText("zhangming@example.com");
        edit.findViewById(com.hyphenate.easeui.R.id.righttext).performClick();
        driver.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitCall("eh.doctorAccount", "addOrUpdateDoctorAccount");
        assertEquals("zhangming@example.com", server.requests("eh.doctorAccount", "addOrUpdateDoctorAccount").get(0).args.get(0).get("alipayId").asText());
        assertEquals(1001, server.requests("eh.doctorAccount", "addOrUpdateDoctorAccount").get(0).args.get(0).get("doctorId").asInt());
        assertTrue(edit.isFinishing());
    }
}
