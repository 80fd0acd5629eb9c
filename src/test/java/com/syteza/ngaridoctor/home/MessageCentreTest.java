/*
 * Logs in, switches the home to its message tab and checks the conversations from
 * querySessionList. It then taps the 系统消息 conversation and checks that the message list screen
 * opens, shows the approval message and asks for session 501.
 */
package com.syteza.ngaridoctor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.message.SysMessageList;
import com.syteza.ngaridoctor.start.AppTestCase;

import java.util.List;

import org.junit.Test;

/** The message tab lists the doctor's conversations; the system one opens its messages. */
public class MessageCentreTest extends AppTestCase {

    @Test
    public void listsConversationsAndOpensSystemMessages() {
        HomeActivity home = (HomeActivity) logInAsDoctor();
        home.selectTab(HomeActivity.TAB_MESSAGE);
        awaitCall("eh.session", "querySessionList");
        List<String> texts = driver.texts();
        // The system conversation shows its latest message title beside its name, so 执业信息审核通过
        // appears on both screens.
        assertTrue(texts.toString(), texts.containsAll(List.of("系统消息", "执业信息审核通过", "医生群聊", "群发记录")));

        tapText(home, "系统消息");
        Activity messages = driver.settle(1000);
        assertEquals(SysMessageList.class, messages.getClass());
        awaitCall("eh.sessionDetail", "querySessionDetail");
        texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("执业信息审核通过", "您的执业信息已审核通过，可以开通在线业务。")));
        // The first argument of the detail request is the session id, which must be 501 for the
        // tapped system conversation.
        assertEquals(501, server.requests("eh.sessionDetail", "querySessionDetail").get(0).args.get(0).asInt());
    }
}
