/*
 * Both tests open today's managed patients after logging in, tap the chat button in 孙随访's row and
 * wait for joinChat. After the tap joinChat is recorded once, and twice once the chat screen has
 * settled. The first test sends a message and checks it in the server request, in the IM client's
 * conversation and on screen, then uses the chat's settings to change its state and sees the
 * closed notice on return. The second goes from the settings to the full member list and opens a
 * member's profile.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/** From today's patients the doctor opens the follow-up chat and sends a message, which reaches the IM stand-in and the server; its settings close the chat. */
public class FollowUpChatTest extends AppTestCase {

    @Test
    public void sendsAFollowUpChatMessage() {
        Activity home = logInAsDoctor();
        ARouter.getInstance().build("/patient/todaymanagementpatient").navigation(home);
        driver.settle(1000);
        awaitCall("eh.followQueryService", "findFollowPatientByDate");
        // Requests from the list's load are dropped, so the joinChat counts below start from the
        // chat tap.
        server.clearRequests();
        tapInRowWithText("孙随访", R.id.tv_chat);
        awaitCall("eh.followChatService", "joinChat");
        Activity chat = driver.settle(1000);
        assertEquals(ChatFollowUpActivity.class, chat.getClass());
        awaitCalls("eh.followChatService", "joinChat", 2);
        assertTrue(driver.texts().toString(), driver.texts().contains("孙随访的随访"));

        ((EditText) findView(chat.getWindow().getDecorView(), EditText.class, null)).setText("请按时服药");
        tapText("发送");
        awaitCall("eh.followChatService", "doctorSendMessage");
        String args = server.requests("eh.followChatService", "doctorSendMessage").get(0).args.toString();
        // The request carries both the text and s201, the chat's id.
        assertTrue(args, args.contains("请按时服药") && args.contains("s201"));
        // The IM client's conversation keyed by the same s201 holds the sent text as its last
        // message.
        assertEquals("请按时服药", ((EMTextMessageBody) EMClient.getInstance().chatManager().getConversation("s201").getLastMessage().getBody()).getMessage());
        assertTrue(driver.texts().toString(), driver.texts().contains("请按时服药"));

        // the chat's settings action: members and the chat's open state
        tapAction(0);
        Activity settings = driver.settle(1000);
        assertEquals(FollowUpChatSettingsActivity.class, settings.getClass());
        // The settings screen fetches the group members before listing them with the chat title.
        awaitCall("eh.followChatService", "getFollowGroupMembers");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("孙随访的随访", "孙随访", "张医生")));
        settings.findViewById(R.id.tb_message_state).performClick();
        awaitCall("eh.followChatService", "changeChatStatus");
        // Toggling the switch sends the chat id and true.
        assertEquals("[\"s201\",true]", server.requests("eh.followChatService", "changeChatStatus").get(0).args.toString());
        settings.onBackPressed();
        assertEquals(chat, driver.settle(1000));
        // closed now: the chat says so above its input
        assertEquals("随访会话已关闭，点击开启", ((android.widget.TextView) chat.findViewById(R.id.tv_chat_closed)).getText().toString());
        assertTrue(chat.findViewById(R.id.tv_chat_closed).isShown());
    }

    @Test
    public void opensAMemberProfileFromTheChatMembers() {
        Activity home = logInAsDoctor();
        ARouter.getInstance().build("/patient/todaymanagementpatient").navigation(home);
        driver.settle(1000);
        awaitCall("eh.followQueryService", "findFollowPatientByDate");
        tapInRowWithText("孙随访", R.id.tv_chat);
        awaitCall("eh.followChatService", "joinChat");
        driver.settle(1000);
        tapAction(0);
        Activity settings = driver.settle(1000);
        awaitCall("eh.followChatService", "getFollowGroupMembers");
        // The full member list fetches the members again, hence the count of 2.
        settings.findViewById(R.id.rl_look_all).performClick();
        assertEquals(FollowUpGroupMemberActivity.class, driver.settle(1000).getClass());
        awaitCalls("eh.followChatService", "getFollowGroupMembers", 2);
        // a member's row opens that member's profile
        assertEquals(PatientInfoActivity.class, tapRowWithText("孙随访").getClass());
    }
}
