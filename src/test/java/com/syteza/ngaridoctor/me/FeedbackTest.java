/*
 * Drives the feedback flow end to end. It logs in, switches to the me tab, opens the feedback row
 * and checks that send is gated on typed text. It then sends and inspects the first saveAdvice
 * request the server recorded, the success toast, and that the screen finishes itself.
 */
package com.syteza.ngaridoctor.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** The me tab's feedback row opens /patient/feedback; the text typed is sent as the doctor's advice. */
public class FeedbackTest extends AppTestCase {

    @Test
    public void sendsFeedback() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        // Idling lets the tab switch settle before its feedback row is looked up and clicked.
        driver.idle(1000);
        home.findViewById(R.id.feedback).performClick();
        Activity screen = driver.settle(2000);
        assertEquals(ReplyCommentActivity.class, screen.getClass());
        assertTrue(driver.texts().contains("意见反馈"));
        // Nothing typed: the send button stays off.
        assertFalse(screen.findViewById(R.id.righttext).isEnabled());

        ((EditText) screen.findViewById(R.id.comment_content)).setText("转诊列表希望能按日期筛选");
        // Setting the text directly is enough to enable send; no key events are simulated.
        assertTrue(screen.findViewById(R.id.righttext).isEnabled());
        screen.findViewById(R.id.righttext).performClick();
        // Waits until the server has recorded the call; the assertions below read the first
        // recorded request, whose first argument is a JSON object holding the advice fields.
        awaitCall("eh.adviceService", "saveAdvice");
        assertEquals("转诊列表希望能按日期筛选",
                server.requests("eh.adviceService", "saveAdvice").get(0).args.get(0).get("adviceContent").asText());
        assertEquals("doctor", server.requests("eh.adviceService", "saveAdvice").get(0).args.get(0).get("adviceType").asText());
        assertEquals(screen.getString(R.string.comment_upload_success), driver.lastToast());
        assertTrue(screen.isFinishing());
    }
}
