/*
 * Every test reaches FollowUpChangedActivity through openChangedPlans, which scripts a single 随访变更
 * session, logs in, switches to the message tab and taps that row. The list is loaded by
 * queryBySpecifyTime, whose first argument carries the time filter chosen in the popup ("1" once
 * 今天 is confirmed). The tests count the recorded loads before an action and then await exactly one
 * more. The third test scripts the plan's schedule, a delayed history answer and a default form
 * URL, and checks that the history answer's page is the one opened. Every scripted answer and
 * delay is reset in finally.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** The follow-up plans whose answers changed abnormally (opened from the message tab's row) are listed and one is deleted. */
public class FollowUpChangedTest extends AppTestCase {

    @Test
    public void listsAbnormalChangesAndDeletesOne() {
        Activity screen = openChangedPlans();
        assertEquals(FollowUpChangedActivity.class, screen.getClass());
        // The list is read only after its first load is recorded.
        awaitCall("eh.abnormalPlanService", "queryBySpecifyTime");
        assertTrue(driver.texts().toString(), driver.texts().contains("孙随访"));

        // Batch-delete mode turns a row tap into a selection instead of opening the plan.
        touchText("批量删除");
        tapRowWithText("孙随访");
        // The load count is taken before deleting, so the reload that follows the delete can be
        // awaited as exactly one more.
        int loads = server.requests("eh.abnormalPlanService", "queryBySpecifyTime").size();
        touchText("删除");
        awaitCall("eh.abnormalPlanService", "deleteAbnormalPlan");
        // The arguments are, in order, the selected plan ids as a list, false and 1001.
        assertEquals("[[\"p801\"],false,1001]", server.requests("eh.abnormalPlanService", "deleteAbnormalPlan").get(0).args.toString());
        assertEquals("删除成功", driver.lastToast());
        // The pre-increment also moves loads to the post-delete total. With n loads before the
        // delete, loads becomes n+1; the filter then waits for n+2 loads, and get(loads) is index
        // n+1, the load the filter made.
        awaitCalls("eh.abnormalPlanService", "queryBySpecifyTime", ++loads);

        // the filter opens where 全部数据 shows; today's changes are asked for
        touchText("全部数据");
        // The popup is read from the activity's field, since it is not part of the activity's own
        // view tree.
        PopupWindow filter = ((FollowUpChangedActivity) screen).popupWindow;
        assertTrue("filter shows", filter.isShowing());
        touch(findView(filter.getContentView(), TextView.class, "今天"));
        touch(findView(filter.getContentView(), TextView.class, "完成"));
        awaitCalls("eh.abnormalPlanService", "queryBySpecifyTime", loads + 1);
        // The 今天 choice reaches the server as "1" in the first argument.
        assertEquals("1", server.requests("eh.abnormalPlanService", "queryBySpecifyTime").get(loads).args.get(0).asText());
        // The header label changes with the filter, from 全部数据 to 今日数据.
        assertTrue(driver.texts().toString(), driver.texts().contains("今日数据"));
    }

    @Test
    public void keepsTheFilterWhenComingBackFromAPlan() {
        Activity screen = openChangedPlans();
        awaitCall("eh.abnormalPlanService", "queryBySpecifyTime");
        touchText("全部数据");
        PopupWindow filter = ((FollowUpChangedActivity) screen).popupWindow;
        touch(findView(filter.getContentView(), TextView.class, "今天"));
        touch(findView(filter.getContentView(), TextView.class, "完成"));
        driver.settle(1000);

        // a plan opened and closed again: the list comes back with today's changes, as its label says
        int loads = server.requests("eh.abnormalPlanService", "queryBySpecifyTime").size();
        // tapRowWithText returns the activity the tap opened, here the plan itself.
        assertEquals(FollowUpPlanActivity.class, tapRowWithText("孙随访").getClass());
        driver.current().onBackPressed();
        // Back returns to the same list instance, which reloads once.
        assertEquals(screen, driver.settle(1000));
        awaitCalls("eh.abnormalPlanService", "queryBySpecifyTime", loads + 1);
        // The reload still sends "1", so the filter survives the trip to the plan.
        assertEquals("1", server.requests("eh.abnormalPlanService", "queryBySpecifyTime").get(loads).args.get(0).asText());
        assertTrue(driver.texts().toString(), driver.texts().contains("今日数据"));
    }

    /** A changed plan's form opens as the patient answered it, even when that answer is found after the default form. */
    @Test
    public void opensTheChangedFormsHistoryAnswer() {
        // A single schedule entry for plan p801 with form f701 gives the plan screen a form to
        // open.
        server.setAnswer("eh.followQueryService", "findByPlanIdAndLimit", "{\"code\":200,\"msg\":\"\",\"body\":{\"followScheduleList\":[{\"id\":901,"
                + "\"planId\":\"p801\",\"formId\":\"f701\",\"articleId\":\"\",\"extraMap\":{\"nothing\":true},\"followDate\":\"2026-12-20 00:00:00\","
                + "\"remindDate\":\"2026-12-20 00:00:00\",\"remindContent\":\"复查血压\",\"scheduleStatus\":1}]}}");
        // The history answer has its flag set and a page URL under the scripted server's base.
        server.setAnswer("eh.abnormalPlanService", "queryHistoryAnswer", "{\"code\":200,\"msg\":\"\",\"body\":{\"flag\":true,\"answerUrl\":\"" + server.baseUrl() + "assess/h701.html\"}}");
        // The history answer is delayed by 1000 ms, so it arrives after the default form's answer.
        server.setDelay("eh.abnormalPlanService", "queryHistoryAnswer", 1000);
        server.setAnswer("eh.healthAssessService", "getDefaultAssessParameters", "{\"code\":200,\"msg\":\"\",\"body\":\"" + server.baseUrl() + "assess/f701.html\"}");
        try {
            openChangedPlans();
            awaitCall("eh.abnormalPlanService", "queryBySpecifyTime");
            Activity plan = tapRowWithText("孙随访");
            assertEquals(FollowUpPlanActivity.class, plan.getClass());
            awaitCall("eh.followQueryService", "findByPlanIdAndLimit");
            driver.idle(500);
            // This one tap starts both the history and the default-form requests.
            plan.findViewById(R.id.rl_find_more).performClick();
            awaitCall("eh.abnormalPlanService", "queryHistoryAnswer");
            awaitCall("eh.healthAssessService", "getDefaultAssessParameters");
            String asked = server.requests("eh.healthAssessService", "getDefaultAssessParameters").get(0).args.toString();
            // The doctor's name is sent URL-encoded as UTF-8 and followed by &, so it is a query
            // parameter that is not the last one.
            assertTrue(asked, asked.contains("docName=" + java.net.URLEncoder.encode("张明", java.nio.charset.StandardCharsets.UTF_8) + "&"));
            // Idling 1500 ms outlasts the 1000 ms delay, so the late history answer has been
            // handled before the opened screen is read.
            driver.idle(1500);
            Activity form = driver.settle(1000);
            assertEquals(WebViewActivity.class, form.getClass());
            // The opened page is the history URL, not the default form's f701 page.
            assertEquals(server.baseUrl() + "assess/h701.html", form.getIntent().getStringExtra("url"));
        } finally {
            // The delay goes back to zero and every scripted answer to null, even if an assertion
            // failed.
            server.setDelay("eh.abnormalPlanService", "queryHistoryAnswer", 0);
            server.setAnswer("eh.followQueryService", "findByPlanIdAndLimit", null);
            server.setAnswer("eh.abnormalPlanService", "queryHistoryAnswer", null);
            server.setAnswer("eh.healthAssessService", "getDefaultAssessParameters", null);
        }
    }

    /** Logs in and opens the changed plans from the message tab's 随访变更 row. */
    private Activity openChangedPlans() {
        // One session named 随访变更 gives the message tab a single row with that text to tap.
        server.setAnswer("eh.session", "querySessionList", "{\"code\":200,\"msg\":\"\",\"body\":[{\"session\":{\"sessionId\":540,"
                + "\"sessionType\":40,\"sessionTypeText\":\"随访变更\",\"lastTalkTime\":\"2026-12-16 18:20:00\",\"lastTalkMess\":\"\"},"
                + "\"sessionMember\":{\"sessionMemberId\":640,\"sessionId\":540,\"sessionName\":\"随访变更\",\"memberId\":1001,\"unRead\":1}}]}");
        try {
            HomeActivity home = (HomeActivity) logInAsDoctor();
            home.selectTab(HomeActivity.TAB_MESSAGE);
            awaitCall("eh.session", "querySessionList");
            tapText(home, "随访变更");
            return driver.settle(1000);
        } finally {
            // The scripted session list is needed only until the message tab has loaded it, so it
            // is cleared on return as well as on failure.
            server.setAnswer("eh.session", "querySessionList", null);
        }
    }
}
