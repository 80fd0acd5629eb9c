/*
 * Covers the send history reached from the message tab and resending from a record's detail. The
 * first test extends the server's default findMassListWithPage data by text replacement, runs the
 * shared walk and restores the default in finally. The second test runs on the default list and
 * taps edit twice. openSendRecords holds the login and navigation both tests use.
 */
package com.syteza.ngaridoctor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import standin.ServerStandIn;

/**
 * The SMS send history opened from the message tab; a record whose sending
 * partly failed opens its detail, where the text can be edited and sent again.
 */
public class MassMessageRecordTest extends AppTestCase {

    @Test
    public void showsSendHistoryAndResendsAnEditedMessage() throws Exception {
        // An article sent to patients comes first, then the stand-in's text messages.
        String sms = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/test/server-data/eh.massRoot.findMassListWithPage.json")), "UTF-8");
        // Inserts the article object right after the body array's opening bracket, making it the
        // first entry; the match needs the file's exact spacing. Its otherInfo is JSON nested as a
        // string, hence the escaped quotes, and its title is the "心血管保健" text checked later.
        server.setAnswer("eh.massRoot", "findMassListWithPage", sms.replace("\"body\": [", "\"body\": [{\"id\":803,\"rootId\":\"mass-803\",\"sendNumber\":5,\"massType\":2,"
                + "\"content\":\"冬季老年人心血管保健要点\",\"createTimeFormat\":\"2026-12-16 10:00:00\","
                + "\"otherInfo\":\"{\\\"title\\\":\\\"心血管保健\\\",\\\"imgUrl\\\":\\\"\\\"}\"},"));
        try {
            showsSendHistoryAndResends();
        } finally {
            server.setAnswer("eh.massRoot", "findMassListWithPage", null);
        }
    }

    private void showsSendHistoryAndResends() {
        Activity records = openSendRecords();
        assertEquals(SendMessageRecordListActivity.class, records.getClass());
        awaitCall("eh.massRoot", "findMassListWithPage");
        List<String> texts = driver.texts();
        // The article shows its title, its content and 5 recipients from sendNumber; "已发送给12位患者"
        // belongs to the file's text record.
        assertTrue(texts.toString(), texts.containsAll(List.of("心血管保健", "冬季老年人心血管保健要点", "已发送给5位患者",
                "冬季请注意防寒保暖，按时服药，如有不适及时复诊。", "已发送给12位患者")));

        tapText(records, "冬季请注意防寒保暖，按时服药，如有不适及时复诊。");
        awaitCall("eh.massRoot", "findSendInfoByRootId");
        Activity detail = driver.settle(1000);
        assertEquals(SendGroupMessageAgainActivity.class, detail.getClass());
        // The tapped text record's root id is the first argument of the detail lookup.
        assertEquals("mass-801", server.requests("eh.massRoot", "findSendInfoByRootId").get(0).args.get(0).asText());
        assertTrue(driver.texts().toString(), driver.texts().contains("2"));

        tapText(detail, "重新编辑");
        driver.idle(500);
        ((EditText) detail.findViewById(R.id.edtcontent)).setText("明日门诊照常，请按时复诊。");
        tapText(detail, "重新发送");
        awaitCall("eh.massRoot", "repeatSendMassMsg");
        ServerStandIn.Request resend = server.requests("eh.massRoot", "repeatSendMassMsg").get(0);
        assertEquals("mass-801", resend.args.get(0).asText());
        // Resend passes the root id first and the edited text second.
        assertEquals("明日门诊照常，请按时复诊。", resend.args.get(1).asText());
        // A completed resend returns to the home screen.
        assertEquals(HomeActivity.class, driver.settle(1000).getClass());
    }

    @Test
    public void editingTwiceOffersOneResend() {
        Activity records = openSendRecords();
        awaitCall("eh.massRoot", "findMassListWithPage");
        tapText(records, "冬季请注意防寒保暖，按时服药，如有不适及时复诊。");
        awaitCall("eh.massRoot", "findSendInfoByRootId");
        Activity detail = driver.settle(1000);
        tapText(detail, "重新编辑");
        // The longer idle lets the first edit mode settle before the second tap.
        driver.idle(1000);
        tapText(detail, "重新编辑");
        driver.idle(500);
        // Exactly one "重新发送" after two edit taps; zero or two both fail, and the message lists
        // every text shown.
        assertEquals(driver.texts().toString(), 1, Collections.frequency(driver.texts(), "重新发送"));
    }

    /** Logs in and opens 群发记录 from the message tab. */
    private Activity openSendRecords() {
        HomeActivity home = (HomeActivity) logInAsDoctor();
        home.selectTab(HomeActivity.TAB_MESSAGE);
        awaitCall("eh.session", "querySessionList");
        tapText(home, "群发记录");
        return driver.settle(1000);
    }
}
