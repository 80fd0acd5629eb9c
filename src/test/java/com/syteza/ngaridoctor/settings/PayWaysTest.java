/*
 * Exercises the payout-account screens reached from my revenue, where each binding path first asks
 * for the login password in a dialog. The tests take each dialog with
 * ShadowDialog.getLatestDialog. They confirm the password prompt with its positive button and the
 * confirmations that follow with their negative button. They then check the arguments of the calls
 * that bind, add or delete an account. Any answer a test overrides is reset to null in a finally
 * block. openBankCards and deleteCard hold the route to the card list and the long-press delete
 * that two tests share.
 */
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

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Payout accounts, from my revenue: the bound mobile shows masked; an Alipay account is bound
 * after the login password; bank cards are listed, bound (with a bank picked) and deleted.
 */
public class PayWaysTest extends AppTestCase {

    @Test
    public void bindsAlipayAccount() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.my_revenue).performClick();
        driver.settle(2000);
        // This answer is set after the revenue screen has loaded, so it answers the pay-ways
        // screen's call, the second of the two awaited below.
        server.setAnswer("eh.doctorAccount", "getAccountByDoctorId",
                "{\"code\":200,\"msg\":\"\",\"body\":{\"doctorId\":1001,\"inCome\":1250.5,\"payOut\":200.0,\"payMobile\":\"13912345678\"}}");
        try {
            assertTrue(driver.current() + " " + driver.texts(), driver.texts().contains("账户绑定"));
            tapText("账户绑定");
            Activity ways = driver.settle(1000);
            assertEquals(PayWaysActivity.class, ways.getClass());
            awaitCalls("eh.doctorAccount", "getAccountByDoctorId", 2);
            // The bound mobile is shown with its first three and last four digits kept and the
            // middle four replaced by asterisks.
            assertTrue(driver.texts().toString(), driver.texts().contains("139****5678"));
        } finally {
            // Runs even when an assertion fails, so the override does not outlast this step.
            server.setAnswer("eh.doctorAccount", "getAccountByDoctorId", null);
        }

        tapText("支付宝");
        // The latest dialog is the login-password prompt; its positive button submits the password
        // typed into R.id.content.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.content)).setText("test1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity edit = driver.settle(1000);
        assertEquals(EditInfoActivity.class, edit.getClass());

        EditText field = (EditText) edit.findViewById(R.id.singleline);
        // The format check rejects this value and answers with the format-error toast.
        field.setText("not-an-account");
        edit.findViewById(com.hyphenate.easeui.R.id.righttext).performClick();
        assertEquals(edit.getString(R.string.revenue_zhifubao_format_error), driver.lastToast());

        // Waits a second before tapping the same button again, since a second tap right after the
        // first is ignored.
        driver.idle(1000);
        field.setText("zhangming@example.com");
        edit.findViewById(com.hyphenate.easeui.R.id.righttext).performClick();
        // The confirm dialog shows after the idle, and its negative button is the one that
        // submits.
        driver.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitCall("eh.doctorAccount", "addOrUpdateDoctorAccount");
        // The bind request carries the entered account as alipayId, together with the doctor id
        // 1001.
        assertEquals("zhangming@example.com", server.requests("eh.doctorAccount", "addOrUpdateDoctorAccount").get(0).args.get(0).get("alipayId").asText());
        assertEquals(1001, server.requests("eh.doctorAccount", "addOrUpdateDoctorAccount").get(0).args.get(0).get("doctorId").asInt());
        // A successful bind finishes the edit screen.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void bindsPicksAndDeletesBankCards() {
        Activity cards = openBankCards();
        assertEquals(SelectCreditCardActivity.class, cards.getClass());
        awaitCall("eh.doctorBankCardService", "findBankCards");
        // The card list shows its title, the bank and the last four digits of each card.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("我的银行卡", "中国工商银行", "尾号 3445", "尾号 0040")));

        // Counts the loads made so far, because tapping add triggers one more card-list load
        // before the password prompt.
        int loads = server.requests("eh.doctorBankCardService", "findBankCards").size();
        tapAction(0); // 添加, after the login password
        awaitCalls("eh.doctorBankCardService", "findBankCards", loads + 1);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.content)).setText("test1234");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity bind = driver.settle(1000);
        assertEquals(BankCardBindActivity.class, bind.getClass());
        // The account-holder field comes filled in with the logged-in doctor's name.
        assertEquals("张明", ((TextView) bind.findViewById(R.id.kaihuming)).getText().toString());

        // The bank picker loads its banks with findEffBanks; picking one returns to the same bind
        // screen with the chosen bank filled in.
        bind.findViewById(R.id.tv_bankName).performClick();
        driver.settle(1000);
        awaitCall("eh.bankService", "findEffBanks");
        tapText("招商银行");
        assertEquals(bind, driver.settle(1500));
        assertEquals("招商银行", ((TextView) bind.findViewById(R.id.tv_bankName)).getText().toString());

        ((EditText) bind.findViewById(R.id.kaihuwangdian)).setText("示范市中山路支行");
        // With the card number still empty, the save is refused with a toast.
        bind.findViewById(R.id.tv_save).performClick();
        assertEquals(bind.getString(R.string.ngr_settings_revenue_bandingtishi), driver.lastToast());

        // The one-second wait keeps the second save tap from being ignored.
        driver.idle(1000);
        ((EditText) bind.findViewById(R.id.yinhangkahao)).setText("6225880112345678");
        bind.findViewById(R.id.tv_save).performClick();
        driver.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The first argument of addBankCard is the card object, built from the entered fields.
        awaitCall("eh.doctorBankCardService", "addBankCard");
        com.fasterxml.jackson.databind.JsonNode card = server.requests("eh.doctorBankCardService", "addBankCard").get(0).args.get(0);
        assertEquals("6225880112345678", card.get("cardNo").asText());
        assertEquals("招商银行", card.get("bankName").asText());
        assertEquals("示范市中山路支行", card.get("subBank").asText());
        // The doctor id is compared as text because the card object carries it that way.
        assertEquals("1001", card.get("doctorId").asText());
        assertEquals(bind.getString(R.string.ngr_settings_revenue_bangdingchenggong), driver.lastToast());
        // After a successful bind the bind screen finishes, and the driver settles back on the
        // same card-list instance.
        assertEquals(cards, driver.settle(1000));

        deleteCard(cards, "尾号 0040");
        awaitCall("eh.doctorBankCardService", "delBankCard");
        // 72 is the id that the stored card-list answer gives the card ending in 0040.
        assertEquals(72, server.requests("eh.doctorBankCardService", "delBankCard").get(0).args.get(0).asInt());
        assertEquals("删除成功", driver.lastToast());
        // After a successful delete the row is gone from the list.
        assertTrue(driver.texts().toString(), !driver.texts().contains("尾号 0040"));
    }

    @Test
    public void keepsABankCardWhoseDeleteIsRefused() {
        Activity cards = openBankCards();
        awaitCall("eh.doctorBankCardService", "findBankCards");

        // The delete answer has code 200 but the body false, which the app treats as a refused
        // delete.
        server.setAnswer("eh.doctorBankCardService", "delBankCard", "{\"code\":200,\"msg\":\"\",\"body\":false}");
        try {
            deleteCard(cards, "尾号 3445");
            awaitCall("eh.doctorBankCardService", "delBankCard");
        } finally {
            server.setAnswer("eh.doctorBankCardService", "delBankCard", null);
        }
        assertEquals("删除失败", driver.lastToast());
        // A refused delete leaves both cards in the list.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.Arrays.asList("尾号 3445", "尾号 0040")));
    }

    /** 我 → 我的收入 → 账户绑定 → 银行卡, through the login password prompt. */
    private Activity openBankCards() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.my_revenue).performClick();
        driver.settle(2000);
        tapText("账户绑定");
        driver.settle(1000);
        // Tapping the bank-card entry shows the login-password prompt before the card list opens.
        tapText("银行卡");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.content)).setText("test1234");
        // The positive button submits the password, and the card list opens after settling.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return driver.settle(1000);
    }

    /** Long-presses the card's row and confirms the delete. */
    private void deleteCard(Activity cards, String tail) {
        // findView finds the text view that shows the given card tail.
        View row = findView(cards.getWindow().getDecorView(), TextView.class, tail);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The loop above climbs to the RecyclerView's direct child, so the long press reaches the
        // item view and not the text inside it.
        row.performLongClick();
        // The idle lets the delete confirm dialog show; its negative button confirms the delete.
        driver.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }
}
