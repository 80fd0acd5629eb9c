package com.syteza.ngaridoctor.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.normeno.videochat.NemoVideoActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;
import com.valvirex.sdk.otf.NemoSDK;

import org.junit.Test;

/**
 * E8: the consultation's group chat, opened from its detail: a sent text shows in the chat and
 * reaches the IM stand-in; the video-call item starts the consultation's video meeting.
 */
public class ConsultationChatTest extends AppTestCase {

    @Test
    public void sendsATextAndStartsTheVideoMeeting() {
        Activity home = logInAsDoctor();
        gridItem(home.getWindow().getDecorView(), "3").performClick();
        Activity list = driver.settle(3000);
        awaitCall("mc.meetClinicResult", "findMeetClinicResult");
        ConsultationDetailTest.tapRow(list.getWindow().getDecorView(), "陈丽");
        Activity detail = driver.settle(3000);
        awaitCall("mc.meetClinicService", "getMeetclinicDetail");
        detail.findViewById(R.id.sms_button).performClick();
        Activity chat = driver.settle(3000);
        assertEquals(ChatActivity.class, chat.getClass());
        awaitCall("mc.meetClinicPayService", "getIscharge");

        tapText(chat, "发送");
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("mc302").getAllMsgCount());
        EditText input = (EditText) findView(chat.getWindow().getDecorView(), EditText.class, null);
        input.setText("请各位专家看一下最新的CT");
        tapText(chat, "发送");
        driver.idle(500);
        assertTrue(driver.texts().toString(), driver.texts().contains("请各位专家看一下最新的CT"));
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("mc302").getLastMessage();
        assertEquals("请各位专家看一下最新的CT", ((EMTextMessageBody) sent.getBody()).getMessage());

        tapText(chat, "+");
        tapText(chat, "视频通话");
        awaitCall("mc.videoService", "videoCallMeetingValvirex");
        assertTrue(server.requests("mc.videoService", "videoCallMeetingValvirex").get(0).body.contains("302"));
        assertEquals(NemoVideoActivity.class, driver.settle(3000).getClass());
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && server.rtcMessages().stream().noneMatch(m -> m.contains("\"topic\":\"CONFERENCE_INVITE\""))) {
            driver.idle(100);
        }
        String invite = server.rtcMessages().stream().filter(m -> m.contains("\"topic\":\"CONFERENCE_INVITE\"")).findFirst().orElse("none");
        assertTrue(invite, invite.contains("13900000003") && invite.contains("nemo_meetclinic_302"));
        assertEquals("7302", NemoSDK.getInstance().getRoomNumber());
    }
}
