/*
 * Drives the app through a doctor's login into a follow-up chat, then checks both the IM client
 * and the screen. Each test passes a chosen history page to openChatWithHistory. That helper
 * overrides the history call's answer, routes to the day's patient list, taps the chat button in a
 * patient's row and waits for the history request, then clears the override in a finally block.
 * The tests then read the IM conversation keyed by the session id, the texts on screen and the
 * chat row views found in the window.
 */
package com.syteza.ngaridoctor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatTips;
import com.hyphenate.easeui.widget.chatrow.EaseConsultDetailChatRow;
import com.syteza.ngaridoctor.patient.ChatFollowUpActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.syteza.ngaridoctor.zlys.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The IM login follows the app's login; a chat loads the server's history into the IM
 * conversation and shows it, the app's own rows (a tips row) among the texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatEngineTest extends AppTestCase {

    @Test
    public void imLogsInAndAChatLoadsAndShowsTheServersHistory() throws Exception {
        // Logging in to the app also logs in the IM client, so the next lines check that it is
        // connected and that its user is the environment's chat id prefix followed by 5001.
        Activity home = logInAsDoctor();
        assertTrue(EMClient.getInstance().isConnected());
        assertEquals(EnvironmentSwitcher.environment.getChatIdPrefix() + "5001", EMClient.getInstance().getCurrentUser());

        openChatWithHistory(home, "{\"type\":0,\"uuid\":\"u-1\",\"senderName\":\"孙随访\",\"senderRole\":\"patient\",\"senderId\":\"p301\",\"content\":\"医生，我最近头晕\","
                + "\"serverTime\":\"2026-12-16 09:00:00\",\"sessionID\":\"s201\",\"aFrom\":\"patient_301\",\"groupName\":\"孙随访的随访\",\"mpiId\":\"p301\"},"
                + "{\"type\":0,\"uuid\":\"u-2\",\"senderName\":\"system\",\"senderRole\":\"patient\",\"content\":\"text://tips?content=随访计划已开始\","
                + "\"serverTime\":\"2026-12-16 09:01:00\",\"sessionID\":\"s201\",\"aFrom\":\"admin\",\"groupName\":\"孙随访的随访\",\"mpiId\":\"p301\"}");
        assertEquals(ChatFollowUpActivity.class, driver.current().getClass());
        // The first history request names session s201 and a page size of 15, the same pageSize
        // the answer set in openChatWithHistory reports.
        assertEquals("[91,\"s201\",0,15]", server.requests("eh.followChatService", "findLatestChatMessage").get(0).args.toString());
        List<EMMessage> stored = EMClient.getInstance().chatManager().getConversation("s201").getAllMessages();
        // The server history is written into the local conversation in order, keeping the server
        // uuid as a message attribute, so u-1 comes first.
        assertEquals("u-1", stored.get(0).getStringAttribute("uuid", ""));
        // busType is not in the server JSON, so the value 6 shows the app adds it while storing
        // the message.
        assertEquals("6", stored.get(0).getStringAttribute("busType", ""));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("医生，我最近头晕", "随访计划已开始")));
        assertTrue(findView(driver.current().getWindow().getDecorView(), EaseChatTips.class, null) != null);
        driver.screenshot(new File("target/p6-chat.png"));
    }

    /** From the home screen, opens the follow-up chat whose history the server answers with data. */
    private void openChatWithHistory(Activity home, String data) {
        // Wraps the given JSON in a page answer by pasting it between brackets, so callers pass
        // comma-separated objects without the outer array.
        server.setAnswer("eh.followChatService", "findLatestChatMessage", "{\"code\":200,\"msg\":\"\",\"body\":{\"nextIndex\":1,\"pageSize\":15,\"data\":[" + data + "]}}");
        try {
            // Navigates by route from the home activity; settle lets the new screen start before
            // its patient query is awaited.
            ARouter.getInstance().build("/patient/todaymanagementpatient").navigation(home);
            driver.settle(1000);
            awaitCall("eh.followQueryService", "findFollowPatientByDate");
            // Taps the chat button inside the row that shows the patient's name, which starts the
            // history request awaited next.
            tapInRowWithText("孙随访", R.id.tv_chat);
            awaitCall("eh.followChatService", "findLatestChatMessage");
            driver.settle(1500);
        } finally {
            // Resets the override to null in finally, so it is cleared even when a step above
            // throws.
            server.setAnswer("eh.followChatService", "findLatestChatMessage", null);
        }
    }

    @Test
    public void showsAnotherDoctorsTextFromTheHistory() {
        // A text whose sender role is doctor and whose sender id is another doctor's must still
        // appear, not only patient messages.
        openChatWithHistory(logInAsDoctor(), "{\"type\":0,\"uuid\":\"u-3\",\"senderName\":\"李新\",\"senderRole\":\"doctor\",\"content\":\"请按时复查血压\","
                + "\"serverTime\":\"2026-12-16 09:02:00\",\"sessionID\":\"s201\",\"aFrom\":\"doctor_5002\",\"groupName\":\"孙随访的随访\",\"mpiId\":\"p301\"}");
        assertTrue(driver.texts().toString(), driver.texts().contains("请按时复查血压"));
    }

    @Test
    public void showsTheImagesOfAConsultationCard() {
        openChatWithHistory(logInAsDoctor(), "{\"type\":0,\"uuid\":\"u-4\",\"senderName\":\"孙随访\",\"senderRole\":\"patient\",\"content\":\"text://consultation?json={\\\"id\\\":401,\\\"name\\\":\\\"孙随访\\\",\\\"age\\\":\\\"58\\\",\\\"imgUrl\\\":[11,12]}\","
                + "\"serverTime\":\"2026-12-16 09:03:00\",\"sessionID\":\"s201\",\"aFrom\":\"patient_301\",\"groupName\":\"孙随访的随访\",\"mpiId\":\"p301\",\"busId\":401}");
        View row = findView(driver.current().getWindow().getDecorView(), EaseConsultDetailChatRow.class, null);
        // The card's age field is shown with a suffix added, so the screen holds 58 followed by
        // that suffix.
        assertTrue(driver.texts().toString(), row != null && driver.texts().contains("58岁"));
        ViewGroup images = (ViewGroup) row.findViewById(R.id.imags_parent1);
        // With two image ids, slot index 1 is visible and slot index 2 is gone, so slots beyond
        // the card's image count stay hidden.
        assertEquals(View.VISIBLE, images.getChildAt(1).getVisibility());
        assertEquals(View.GONE, images.getChildAt(2).getVisibility());
    }
}
