/*
 * Covers the consultation group chat reached from a received consultation's detail. openChat logs
 * in, opens the list from the home grid, taps the received row, presses the detail's chat button
 * and waits for the charge check; both tests start from the chat it returns. One test sends a text
 * and checks the IM conversation mc302, then starts a video call and waits for the meeting invite
 * on the RTC channel. The other adds a phrase in the phrasebook and hands a picked phrase back to
 * the chat input through an activity result.
 */
package com.syteza.ngaridoctor.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.ui.EditPhraseActivity;
import com.hyphenate.easeui.ui.PhrasebookActivity;
import com.normeno.videochat.NemoVideoActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;
import com.valvirex.sdk.otf.NemoSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * The consultation's group chat, opened from its detail: a sent text shows in the chat and
 * reaches the IM stand-in; the video-call item starts the consultation's video meeting.
 */
public class ConsultationChatTest extends AppTestCase {

    private Activity openChat() {
        Activity home = logInAsDoctor();
        gridItem(home.getWindow().getDecorView(), "3").performClick();
        Activity list = driver.settle(3000);
        awaitCall("mc.meetClinicResult", "findMeetClinicResult");
        ConsultationDetailTest.tapRow(list.getWindow().getDecorView(), "陈丽");
        Activity detail = driver.settle(3000);
        awaitCall("mc.meetClinicService", "getMeetclinicDetail");
        // sms_button on the detail opens the group chat, which asks for the charge flag before the
        // chat is ready.
        detail.findViewById(R.id.sms_button).performClick();
        Activity chat = driver.settle(3000);
        assertEquals(ChatActivity.class, chat.getClass());
        awaitCall("mc.meetClinicPayService", "getIscharge");
        return chat;
    }

    @Test
    public void sendsATextAndStartsTheVideoMeeting() {
        Activity chat = openChat();
        // Sending with an empty input must store nothing, so the conversation count stays 0.
        tapText(chat, "发送");
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("mc302").getAllMsgCount());
        EditText input = (EditText) findView(chat.getWindow().getDecorView(), EditText.class, null);
        input.setText("请各位专家看一下最新的CT");
        tapText(chat, "发送");
        // Lets the send and the list refresh run before the screen is read.
        driver.idle(500);
        assertTrue(driver.texts().toString(), driver.texts().contains("请各位专家看一下最新的CT"));
        // The last stored message of conversation mc302 must be the one just sent, with a text
        // body holding the typed words.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("mc302").getLastMessage();
        assertEquals("请各位专家看一下最新的CT", ((EMTextMessageBody) sent.getBody()).getMessage());

        // The + key opens the extension menu, whose video-call item asks the server for the
        // meeting.
        tapText(chat, "+");
        tapText(chat, "视频通话");
        awaitCall("mc.videoService", "videoCallMeetingValvirex");
        // The meeting request body must carry the consultation id 302.
        assertTrue(server.requests("mc.videoService", "videoCallMeetingValvirex").get(0).body.contains("302"));
        assertEquals(NemoVideoActivity.class, driver.settle(3000).getClass());
        // Polls for up to five seconds, idling between checks, because the invite arrives on the
        // RTC channel after the video screen has started.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && server.rtcMessages().stream().noneMatch(m -> m.contains("\"topic\":\"CONFERENCE_INVITE\""))) {
            driver.idle(100);
        }
        // orElse("none") keeps the assertion message readable when no invite arrived.
        String invite = server.rtcMessages().stream().filter(m -> m.contains("\"topic\":\"CONFERENCE_INVITE\"")).findFirst().orElse("none");
        // The invite must contain the expected callee number and the conference name
        // nemo_meetclinic_302, which ends in the consultation id.
        assertTrue(invite, invite.contains("13900000003") && invite.contains("nemo_meetclinic_302"));
        // The video SDK must report room number 7302 once the meeting has started.
        assertEquals("7302", NemoSDK.getInstance().getRoomNumber());
    }

    /** The chat's phrasebook: a phrase is added, and a picked phrase goes into the chat's input. */
    @Test
    public void addsAPhraseAndPicksOneIntoTheChat() {
        Activity chat = openChat();
        tapText(chat, "+");
        tapText(chat, "常用语");
        Activity book = driver.settle(3000);
        assertEquals(PhrasebookActivity.class, book.getClass());
        // The phrasebook loads its phrases from findAllCommonsBuss before the list is checked.
        awaitCall("eh.comLanService", "findAllCommonsBuss");
        assertTrue(driver.texts().toString(), driver.texts().contains("请上传最近一次的检查报告"));

        // Adding opens the edit screen; saving sends the phrase to addCommonLan, shows a success
        // toast and returns to the phrasebook.
        tapText(book, "添加常用语");
        Activity edit = driver.settle(3000);
        assertEquals(EditPhraseActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.edtcontent)).setText("请补充既往病史");
        edit.findViewById(R.id.at_save).performClick();
        awaitCall("eh.comLanService", "addCommonLan");
        assertTrue(server.requests("eh.comLanService", "addCommonLan").get(0).body.contains("请补充既往病史"));
        assertEquals("保存成功", driver.lastToast());
        assertEquals(book, driver.settle(2000));

        // Tapping a phrase finishes the phrasebook with a result, which the chat only receives
        // once it is delivered by hand below.
        tapText(book, "会诊时间已确定，请准时参加");
        // Started activities are queued in order on the chat's shadow; entries are taken until the
        // one that started the phrasebook, the intent the result must answer.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        while (!started.intent.getComponent().getClassName().equals(PhrasebookActivity.class.getName())) {
            started = shadowOf(chat).getNextStartedActivityForResult(); // the phrasebook's own start of the editor came later
        }
        // Robolectric does not route a finished activity's result back by itself, so the
        // phrasebook's result code and intent are handed to the chat here.
        shadowOf(chat).receiveResult(started.intent,
                shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertEquals(chat, driver.settle(1000));
        EditText input = (EditText) findView(chat.getWindow().getDecorView(), EditText.class, null);
        // The picked phrase must now fill the chat's input exactly.
        assertEquals("会诊时间已确定，请准时参加", input.getText().toString());
    }
}
