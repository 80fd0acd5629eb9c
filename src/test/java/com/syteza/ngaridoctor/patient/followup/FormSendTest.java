/*
 * Walks the follow-up chat's assessment-form path end to end: from today management into a
 * patient's chat, through the form list and the form preview, to the send. It then checks the
 * server call, the message stored in the chat SDK's conversation, and how the chat shows and
 * reopens that message. The form-parameter call gets a canned URL under the test server's base, so
 * the preview and the reopened screen can both be matched against it.
 */
package com.syteza.ngaridoctor.patient.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.syteza.ngaridoctor.patient.ChatFollowUpActivity;
import com.syteza.ngaridoctor.patient.FollowupFormDetail;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.WebViewFormNotFinishActivity;
import com.syteza.ngaridoctor.patient.WriteFormActivity;
import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/**
 * In the follow-up chat the doctor picks an assessment form, looks at it and sends it to the
 * patient; the sent form reads as its title in the chat and opens again from there.
 */
public class FormSendTest extends AppTestCase {

    @Test
    public void sendsAnAssessmentFormInTheChat() {
        Activity home = logInAsDoctor();
        ARouter.getInstance().build("/patient/todaymanagementpatient").navigation(home);
        driver.settle(1000);
        awaitCall("eh.followQueryService", "findFollowPatientByDate");
        tapInRowWithText("孙随访", R.id.tv_chat);
        awaitCalls("eh.followChatService", "joinChat", 2);
        Activity chat = driver.current();
        assertEquals(ChatFollowUpActivity.class, chat.getClass());
        tapText("+");
        tapText("评估");
        Activity forms = driver.settle(1000);
        assertEquals(WriteFormActivity.class, forms.getClass());
        awaitCall("eh.healthAssessService", "findAssessList");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("高血压生活方式评估", "焦虑自评量表")));
        // The canned body is a URL under the test server's base, which the preview's url extra
        // must then equal; the finally resets it even if an assertion fails.
        server.setAnswer("eh.healthAssessService", "getDefaultAssessParameters", "{\"code\":200,\"msg\":\"\",\"body\":\"" + server.baseUrl() + "assess/a801.html\"}");
        Activity form;
        try {
            form = tapRowWithText("高血压生活方式评估");
            awaitCall("eh.healthAssessService", "getDefaultAssessParameters");
            form = driver.settle(1000);
        } finally {
            server.setAnswer("eh.healthAssessService", "getDefaultAssessParameters", null);
        }
        String asked = server.requests("eh.healthAssessService", "getDefaultAssessParameters").get(0).args.toString();
        // The request must carry form a801 and patient mpi201 both as JSON fields and as a userId
        // query parameter.
        assertTrue(asked, asked.contains("\"assessId\":\"a801\"") && asked.contains("\"mpiId\":\"mpi201\"") && asked.contains("userId=mpi201"));
        assertEquals(FollowupFormDetail.class, form.getClass());
        assertEquals(server.baseUrl() + "assess/a801.html", form.getIntent().getStringExtra("url"));
        // Requests are cleared before the send, so get(0) below is this send's doctorSendMessage
        // call.
        server.clearRequests();
        tapText("发送");
        // Sending closes the preview and returns to the same chat instance.
        assertEquals(chat, driver.settle(1000));
        awaitCall("eh.followChatService", "doctorSendMessage");
        String args = server.requests("eh.followChatService", "doctorSendMessage").get(0).args.toString();
        assertTrue(args, args.contains("\"92\"") && args.contains("高血压生活方式评估") && args.contains("assess/a801.html") && args.contains("s201"));
        String sent = ((EMTextMessageBody) EMClient.getInstance().chatManager().getConversation("s201").getLastMessage().getBody()).getMessage();
        assertTrue(sent, sent.startsWith("text://assess?json="));

        // its row reads as the form's title, and a tap opens the form as the chat's bubble handling does
        assertTrue(driver.texts().toString(), driver.texts().contains("[评估]高血压生活方式评估")
                && driver.texts().stream().noneMatch(t -> t.startsWith("text://")));
        touchText("[评估]高血压生活方式评估");
        Activity opened = driver.settle(1000);
        assertEquals(WebViewFormNotFinishActivity.class, opened.getClass());
        assertEquals(server.baseUrl() + "assess/a801.html", opened.getIntent().getStringExtra("url"));
    }
}
