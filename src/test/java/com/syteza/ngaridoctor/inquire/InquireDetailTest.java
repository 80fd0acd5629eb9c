/*
 * Drives text, expert and phone inquiries from the home's first grid entry through their detail
 * and chat screens. Each test sets its server answers first, and restoreDetail clears the three
 * answers that several tests share. Detail answers are JSON strings that are mostly derived from
 * IN_PROGRESS by text replacement. rowWith and hasText walk the view tree to find a list row, and
 * openLiHuasInquiry is the common path from login to 李华's detail. Several tests delay
 * getConsultDetailById so that they can act in a chat before its detail arrives, and then check
 * that the chat stays in front and takes nothing from an earlier chat.
 */
package com.syteza.ngaridoctor.inquire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Opening a pending text inquiry from the list shows its detail and accepts it for the doctor. */
public class InquireDetailTest extends AppTestCase {

    /** The tap target (R.id.layout_item) of the list row that shows the given text. */
    private static View rowWith(View root, String text) {
        // A view counts as the row when one of its direct children is a layout_item and some
        // descendant TextView reads exactly the text. The direct-child check stops a container
        // whose layout_item sits deeper from matching first.
        if (root instanceof ViewGroup
                && root.findViewById(R.id.layout_item) != null && root.findViewById(R.id.layout_item).getParent() == root
                && hasText(root, text)) {
            return root.findViewById(R.id.layout_item);
        }
        // Otherwise the search goes depth first through the children in order and returns the
        // first match. When two rows show the same text, the earlier one wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = rowWith(((ViewGroup) root).getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        // Returns null when no row shows the text. Callers either assert on the result or call
        // performClick on it, which then throws.
        return null;
    }

    /**
     * True when v or any descendant is a TextView whose whole text equals the given text. A
     * partial match does not count.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The detail once the inquiry is in progress (consultStatus 1, 进行中). Unlike IN_PROGRESS, it
     * has no exeDoctor and no requestPatient.
     */
    private static final String ACCEPTED = "{\"code\":200,\"msg\":\"\",\"body\":{\"consult\":{\"consultId\":3001,"
            + "\"requestMode\":2,\"consultStatus\":1,\"statusText\":\"进行中\",\"teams\":false,\"sessionID\":\"g3001\","
            + "\"sessionStartTime\":\"2026-12-16 09:30:00\"},\"patient\":{\"mpiId\":\"p301\",\"patientName\":\"李华\","
            + "\"patientSex\":\"1\",\"birthday\":\"1980-05-01\"},\"leaveMessageList\":[],\"cdrOtherdocs\":[]}}";

    /**
     * Runs after every test, failed ones included, so the detail, chat history and chat-check
     * answers do not carry over. Other answers are cleared in each test's own finally.
     */
    @After
    public void restoreDetail() {
        server.setAnswer("consult.consultService", "getConsultDetailById", null);
        server.setAnswer("consult.consultMessageService", "findLatestChatMessage", null);
        server.setAnswer("consult.consultService", "getHasChatByConsultId", null);
    }

    @Test
    public void openingPendingInquiryShowsDetailAndAcceptsIt() {
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        // Grid item "0" is the inquiry entry. performClick returns true only when a click listener
        // ran.
        assertTrue(gridItem(home.getWindow().getDecorView(), "0").performClick());
        awaitCall("eh.consultSetService", "findDoctorConsultionStatus");
        Activity list = driver.settle(3000);
        // The unfinished-inquiry list request is awaited before the row is searched for, so the
        // row exists when rowWith walks the views.
        awaitCall("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId");
        View row = rowWith(list.getWindow().getDecorView(), "李华");
        assertNotNull(driver.texts().toString(), row);
        row.performClick();
        awaitCall("consult.consultService", "getConsultDetailById");
        Activity detail = driver.settle(3000);
        assertEquals(InquireDetailActivity.class, detail.getClass());
        // Opening a pending inquiry sends startConsult with no tap. Its body must carry the
        // consult id 3001 and the doctor id 1001.
        awaitCall("consult.startConsultService", "startConsult");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("李华", "男", "图文咨询")));
        String accept = server.requests("consult.startConsultService", "startConsult").get(0).body;
        assertTrue(accept, accept.contains("3001") && accept.contains("1001"));

        // the server now has the inquiry in progress: the reloaded detail shows it and accepts no more
        server.setAnswer("consult.consultService", "getConsultDetailById", ACCEPTED);
        // The log is cleared only after the detail call is awaited again with the new answer, so
        // the count below covers only what happens after the reload.
        awaitCall("consult.consultService", "getConsultDetailById");
        server.clearRequests();
        driver.settle(2000);
        assertTrue(driver.texts().toString(), driver.texts().contains("进行中"));
        // Once the detail reports the inquiry in progress, no further startConsult may be sent.
        assertEquals(0, server.requests("consult.startConsultService", "startConsult").size());
        // 完成 at the foot: with the chat known to the server, confirming ends the inquiry
        server.setAnswer("consult.consultService", "getHasChatByConsultId", "{\"code\":200,\"msg\":\"\",\"body\":true}");
        touchText("完成");
        awaitCall("consult.consultService", "getHasChatByConsultId");
        // A single tap on 完成 makes exactly one chat check.
        assertEquals(1, server.requests("consult.consultService", "getHasChatByConsultId").size());
        tapDialogButton("确定");
        awaitCall("consult.doctorFinishConsultService", "endConsult");
        assertTrue(server.requests("consult.doctorFinishConsultService", "endConsult").get(0).body.contains("3001"));
        touchText("返回");
        // Returning must bring back the same list instance that opened the detail.
        assertEquals(list, driver.settle(2000));
    }

    /**
     * Adds exeDoctor 1001 and a requestPatient to the in-progress detail. Other tests derive their
     * answers from it with replace, and a replace whose target text is absent leaves the string
     * unchanged.
     */
    private static final String IN_PROGRESS = "{\"code\":200,\"msg\":\"\",\"body\":{\"consult\":{\"consultId\":3001,"
            + "\"requestMode\":2,\"consultStatus\":1,\"statusText\":\"进行中\",\"teams\":false,\"sessionID\":\"g3001\","
            + "\"exeDoctor\":1001,\"sessionStartTime\":\"2026-12-16 09:30:00\"},\"patient\":{\"mpiId\":\"p301\",\"patientName\":\"李华\","
            + "\"patientSex\":\"1\",\"birthday\":\"1980-05-01\"},\"requestPatient\":{\"mpiId\":\"p301\",\"patientName\":\"李华\"},"
            + "\"leaveMessageList\":[],\"cdrOtherdocs\":[]}}";

    /** The inquiry chat's history: the patient's lab report, a text:// message of its own kind. */
    private static final String REPORT_HISTORY = "{\"code\":200,\"msg\":\"\",\"body\":{\"nextIndex\":1,\"pageSize\":15,\"data\":["
            + "{\"type\":0,\"uuid\":\"u-47\",\"senderName\":\"李华\",\"senderRole\":\"patient\",\"senderId\":\"p301\",\"content\":\""
            + new android.net.Uri.Builder().scheme("text").authority("examination")
                    .appendQueryParameter("json", "{\"labReportId\":4702,\"testItemName\":\"甲状腺功能\",\"rePortType\":\"1\"}").build()
            + "\",\"serverTime\":\"2026-12-16 09:40:00\",\"sessionID\":\"g3001\",\"aFrom\":\"patient_301\",\"groupName\":\"李华\",\"mpiId\":\"p301\"}]}}";

    /**
     * From an inquiry in progress the doctor replies in its chat, then ends the inquiry; the
     * patient's lab report in the chat reads as its item name and opens the report.
     */
    @Test
    public void replyingInChatReachesImAndServerThenEnds() {
        // Both answers stay set past the end of the test, because restoreDetail clears them.
        server.setAnswer("consult.consultService", "getConsultDetailById", IN_PROGRESS);
        server.setAnswer("consult.consultMessageService", "findLatestChatMessage", REPORT_HISTORY);
        openLiHuasInquiry();
        touchText("回复");
        Activity chat = driver.settle(3000);
        assertEquals(ChatActivityForInquire.class, chat.getClass());
        awaitCall("consult.consultMessageService", "findLatestChatMessage");
        // The extra settle lets the history rows render before the texts are read.
        driver.settle(1500);
        assertTrue(driver.texts().toString(), driver.texts().contains("[报告单]甲状腺功能")
                && driver.texts().stream().noneMatch(t -> t.startsWith("text://")));

        ((android.widget.EditText) findView(chat.getWindow().getDecorView(), android.widget.EditText.class, null)).setText("每天早晚各测一次血压");
        tapText("发送");
        awaitCall("consult.consultMessageService", "doctorSendMsgWithConsultId");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("每天早晚各测一次血压", "完成问诊")));
        // The message is read back from the IM client's conversation for g3001, the detail's
        // sessionID, to check that it went to IM as well as to the server.
        com.hyphenate.chat.EMMessage sent = com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation("g3001").getLastMessage();
        assertEquals("每天早晚各测一次血压", ((com.hyphenate.chat.EMTextMessageBody) sent.getBody()).getMessage());
        String toServer = server.requests("consult.consultMessageService", "doctorSendMsgWithConsultId").get(0).body;
        assertTrue(toServer, toServer.contains("3001") && toServer.contains("每天早晚各测一次血压"));

        // A body of 0 makes the completion check answer with the toast that the patient has no
        // reply yet.
        server.setAnswer("consult.consultService", "getHasChatByConsultIdExt", "{\"code\":200,\"msg\":\"\",\"body\":0}");
        try {
            tapText("完成问诊");
            awaitCall("consult.consultService", "getHasChatByConsultIdExt");
            assertEquals("抱歉，患者尚未收到您的答复，请稍后重试", driver.lastToast());
        } finally {
            server.setAnswer("consult.consultService", "getHasChatByConsultIdExt", null);
        }
        driver.idle(600);
        tapText("完成问诊");
        // With the default check answer back, the second tap makes the second call and shows a
        // confirm dialog, whose 确定 is found in that dialog's window.
        awaitCalls("consult.consultService", "getHasChatByConsultIdExt", 2);
        findView(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "确定").performClick();
        awaitCall("consult.doctorFinishConsultService", "endConsultByConsultId");
        assertTrue(server.requests("consult.doctorFinishConsultService", "endConsultByConsultId").get(0).body.contains("3001"));
        // After ending, the chat offers 补充留言 and no longer offers 完成问诊.
        assertTrue(driver.texts().toString(), driver.texts().contains("补充留言") && !driver.texts().contains("完成问诊"));

        // The report row opens report 4702, the labReportId inside the message's json, and leads
        // to the inspection screen.
        touchText("[报告单]甲状腺功能");
        awaitCall("eh.queryLabReportsDetailService", "queryReportDetailById");
        assertEquals(4702, server.requests("eh.queryLabReportsDetailService", "queryReportDetailById").get(0).args.get(0).asInt());
        assertEquals(com.syteza.ngaridoctor.emr.InspectionActivity.class, driver.settle(2000).getClass());
    }

    /**
     * A detail that answers without its consult leaves the inquiry chat as before its detail came:
     * the doctor's message still goes out and reaches the server, and an action waits for a detail.
     * A failure thrown in a server answer's callback goes to the thread's handler, as on a device.
     */
    @Test
    public void chatWhoseDetailHasNoConsultStillSends() {
        server.setAnswer("consult.consultService", "getConsultDetailById", IN_PROGRESS);
        server.setAnswer("eh.patientService", "getPatientByMpiId", "{\"code\":200,\"msg\":\"\",\"body\":{\"mpiId\":\"p301\","
                + "\"patientName\":\"李华\",\"idcard\":\"110101198005010012\"}}");
        // Exceptions thrown on this thread are collected here instead of ending the run. The
        // previous handler is put back in finally.
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            openLiHuasInquiry();
            // From here on, detail answers lack the consult. The chat's own detail request, the
            // second one overall, gets this answer.
            server.setAnswer("consult.consultService", "getConsultDetailById", "{\"code\":200,\"msg\":\"\",\"body\":{\"patient\":"
                    + "{\"mpiId\":\"p301\",\"patientName\":\"李华\"},\"leaveMessageList\":[],\"cdrOtherdocs\":[]}}");
            touchText("回复");
            Activity chat = driver.settle(3000);
            assertEquals(ChatActivityForInquire.class, chat.getClass());
            // The detail has now been asked for twice, once by the detail screen and once by the
            // chat.
            awaitCalls("consult.consultService", "getConsultDetailById", 2);

            ((android.widget.EditText) findView(chat.getWindow().getDecorView(), android.widget.EditText.class, null)).setText("请多喝水");
            tapText("发送");
            awaitCall("consult.consultMessageService", "doctorSendMsgWithConsultId");
            assertTrue(driver.texts().toString(), driver.texts().contains("请多喝水"));
            assertTrue(server.requests("consult.consultMessageService", "doctorSendMsgWithConsultId").get(0).body.contains("请多喝水"));

            // + opens the extra actions. With no consult in the detail, 检查 must leave the chat in
            // front, and nothing may reach the collected handler.
            tapText("+");
            tapText("检查");
            driver.idle(1000);
            assertEquals(chat, driver.settle(1000));
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
            server.setAnswer("eh.patientService", "getPatientByMpiId", null);
        }
    }

    /**
     * Two in-progress inquiries, 3001 for 李华 and 3002 for 王芳, so the list has a second row to
     * open.
     */
    private static final String TWO_INQUIRIES = "{\"code\":200,\"msg\":\"\",\"body\":["
            + "{\"consult\":{\"consultId\":3001,\"requestMode\":2,\"consultStatus\":1,\"statusText\":\"进行中\",\"requestTime\":\"2026-12-16 09:30:00\","
            + "\"sessionStartTime\":\"2026-12-16 09:30:00\",\"teams\":false,\"expert\":0,\"sessionID\":\"g3001\"},"
            + "\"patient\":{\"mpiId\":\"p301\",\"patientName\":\"李华\",\"patientSex\":\"1\",\"birthday\":\"1980-05-01\",\"labelNames\":[]}},"
            + "{\"consult\":{\"consultId\":3002,\"requestMode\":2,\"consultStatus\":1,\"statusText\":\"进行中\",\"requestTime\":\"2026-12-16 10:30:00\","
            + "\"sessionStartTime\":\"2026-12-16 10:30:00\",\"teams\":false,\"expert\":0,\"sessionID\":\"g3002\"},"
            + "\"patient\":{\"mpiId\":\"p302\",\"patientName\":\"王芳\",\"patientSex\":\"2\",\"birthday\":\"1985-03-02\",\"labelNames\":[]}}]}";

    /**
     * After one inquiry's chat, a second inquiry's chat acts on its own patient: an action tapped
     * before its detail has come waits for it, and then goes on with that patient.
     */
    @Test
    public void secondInquiryChatActsOnItsOwnPatient() {
        server.setAnswer("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId", TWO_INQUIRIES);
        server.setAnswer("consult.consultService", "getConsultDetailById", IN_PROGRESS);
        // The patient fetch answers with 王芳 (p302), and the request made later must name p302 too.
        server.setAnswer("eh.patientService", "getPatientByMpiId", "{\"code\":200,\"msg\":\"\",\"body\":{\"mpiId\":\"p302\","
                + "\"patientName\":\"王芳\"}}");
        try {
            Activity detail = openLiHuasInquiry();
            server.clearRequests();
            touchText("回复");
            Activity chat = driver.settle(3000);
            assertEquals(ChatActivityForInquire.class, chat.getClass());
            // The first chat's detail is awaited, so that chat had 李华's detail before it is
            // closed.
            awaitCall("consult.consultService", "getConsultDetailById");
            chat.finish();
            driver.settle(2000);
            // Finishing the chat and then the detail brings the inquiry list back to the front.
            detail.finish();
            Activity list = driver.settle(2000);

            // 王芳's detail: IN_PROGRESS with the consult id, mpiId, name and sex replaced.
            server.setAnswer("consult.consultService", "getConsultDetailById", IN_PROGRESS.replace("3001", "3002").replace("p301", "p302")
                    .replace("李华", "王芳").replace("\"patientSex\":\"1\"", "\"patientSex\":\"2\""));
            server.clearRequests();
            rowWith(list.getWindow().getDecorView(), "王芳").performClick();
            awaitCall("consult.consultService", "getConsultDetailById");
            driver.settle(3000);
            // A 3000 ms delay holds back the second chat's detail, so the first 检查 tap comes
            // before it.
            server.setDelay("consult.consultService", "getConsultDetailById", 3000);
            server.clearRequests();
            touchText("回复");
            Activity second = driver.settle(2000);
            assertEquals(ChatActivityForInquire.class, second.getClass());
            tapText("+");
            tapText("检查");
            awaitCall("consult.consultService", "getConsultDetailById");
            // No patient fetch may have been sent for the early tap, so the action cannot fall
            // back on 李华 from the first chat.
            assertEquals(server.requests("eh.patientService", "getPatientByMpiId").toString(), 0,
                    server.requests("eh.patientService", "getPatientByMpiId").size());

            // After the awaited detail, a second 检查 tap fetches the patient, and the request must
            // name p302.
            tapText("检查");
            awaitCall("eh.patientService", "getPatientByMpiId");
            assertTrue(server.requests("eh.patientService", "getPatientByMpiId").get(0).body.contains("p302"));
        } finally {
            // A delay of 0 removes the delay, so later tests get prompt answers.
            server.setDelay("consult.consultService", "getConsultDetailById", 0);
            server.setAnswer("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId", null);
            server.setAnswer("eh.patientService", "getPatientByMpiId", null);
        }
    }

    /** The patient's avatar in an inquiry chat, tapped before the chat's detail has come, leaves the chat as it is. */
    @Test
    public void patientAvatarTappedBeforeDetailKeepsChat() {
        server.setAnswer("consult.consultService", "getConsultDetailById", IN_PROGRESS);
        server.setAnswer("consult.consultMessageService", "findLatestChatMessage", REPORT_HISTORY);
        try {
            openLiHuasInquiry();
            // A 6000 ms delay holds the chat's detail back. The count check below confirms that
            // none was recorded before the avatar tap.
            server.setDelay("consult.consultService", "getConsultDetailById", 6000);
            server.clearRequests();
            touchText("回复");
            Activity chat = driver.settle(2000);
            awaitCall("consult.consultMessageService", "findLatestChatMessage");
            assertEquals(0, server.requests("consult.consultService", "getConsultDetailById").size());
            chat.findViewById(R.id.iv_userhead).performClick();
            // Tapping the avatar before the detail must keep this chat in front.
            assertEquals(chat, driver.settle(1000));
        } finally {
            server.setDelay("consult.consultService", "getConsultDetailById", 0);
        }
    }

    /** From an expert inquiry's chat (request mode 5) the doctor opens the doctor list, searches a colleague by name and recommends him to the patient. */
    @Test
    public void expertChatRecommendsDoctorFromList() {
        // requestMode 5 makes 回复 open ChatActivityForExpert.
        server.setAnswer("consult.consultService", "getConsultDetailById", IN_PROGRESS.replace("\"requestMode\":2", "\"requestMode\":5"));
        openLiHuasInquiry();
        touchText("回复");
        Activity chat = driver.settle(3000);
        assertEquals(ChatActivityForExpert.class, chat.getClass());

        tapText("+");
        tapText("推荐医生");
        Activity select = driver.settle(2000);
        assertEquals(com.syteza.ngaridoctor.inquire.selectDoctor.SelectdoctorForInquire.class, select.getClass());
        awaitCall("eh.operationRecords", "findDocByRequestWithIsOpen");
        String asked = server.requests("eh.operationRecords", "findDocByRequestWithIsOpen").get(0).body;
        // The doctor list request carries the doctor id as text, followed by 0 and 4.
        assertTrue(asked, asked.contains("[\"1001\",0,4]"));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("选择医生", "搜索医生", "按医院查找", "王磊  副主任医师", "擅长:脑血管病")));

        // a doctor found by name: the search screen, then its result list
        tapText("搜索医生");
        Activity search = driver.settle(2000);
        assertEquals(com.syteza.ngaridoctor.inquire.selectDoctor.SearchDoctorForInquire.class, search.getClass());
        // Searching with every field empty only shows the notice asking for at least one field.
        search.findViewById(R.id.tv_searchdoctor).performClick();
        assertEquals("姓名、擅长疾病、专科请至少输入一项", driver.lastToast());
        ((android.widget.EditText) search.findViewById(R.id.et_name)).setText("刘洋");
        driver.idle(600); // the button ignores a second tap within half a second
        // The search answer is set only after the empty search and is cleared right after the
        // result list opens.
        server.setAnswer("eh.doctorService", "searchDoctorWithTeam", "{\"code\":200,\"msg\":\"\",\"body\":{\"mark\":0,\"teamCount\":0,"
                + "\"docList\":[{\"doctorId\":1002,\"name\":\"刘洋\",\"gender\":\"1\",\"proTitleText\":\"主任医师\",\"organ\":1,"
                + "\"organText\":\"示范市第一人民医院\",\"organProfessionText\":\"心内科\",\"domain\":\"高血压\",\"teams\":false,\"haveAppoint\":1,\"isOpen\":true}]}}");
        try {
            search.findViewById(R.id.tv_searchdoctor).performClick();
            assertEquals(com.syteza.ngaridoctor.inquire.selectDoctor.DoctorListActivityForInquire.class, driver.settle(1000).getClass());
            awaitCall("eh.doctorService", "searchDoctorWithTeam");
        } finally {
            server.setAnswer("eh.doctorService", "searchDoctorWithTeam", null);
        }
        String searched = server.requests("eh.doctorService", "searchDoctorWithTeam").get(0).body;
        assertTrue(searched, searched.contains("刘洋"));

        // A result row shows the name and title separated by two spaces, and the row is tapped
        // around that text.
        tapAroundText("刘洋  主任医师", R.id.list_item);
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().containsAll(Arrays.asList("推荐给李华", "刘洋  主任医师", "发送")));
        tapDialogButton("发送");
        assertEquals(chat, driver.settle(2000));
        // the card goes into the chat (its row shows the doctor), to the IM and to the server as a doctor message
        assertNotNull(findView(chat.getWindow().getDecorView(), com.hyphenate.easeui.widget.chatrow.EaseDoctorCardChatRow.class, null));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(Arrays.asList("刘洋", "医生名片")));
        String card = ((com.hyphenate.chat.EMTextMessageBody) com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation("g3001").getLastMessage().getBody()).getMessage();
        assertTrue(card, card.startsWith("text://share?json=") && android.net.Uri.parse(card).getQueryParameter("json").contains("\"doctorId\":1002"));
        awaitCall("consult.consultMessageService", "doctorSendMsgWithConsultId");
        String toServer = server.requests("consult.consultMessageService", "doctorSendMsgWithConsultId").get(0).body;
        // The server body carries consult id 3001, then 100, then the card text.
        assertTrue(toServer, toServer.contains("3001,100,\"text://share"));
    }

    /**
     * In an expert inquiry's chat an action needing the patient's ID card goes on at the first tap
     * once the fetched patient has one, and passes that number on; a patient fetched without one
     * stops the next action with a notice naming it.
     */
    @Test
    public void expertChatActionGoesOnOnceTheIdCardIsIn() {
        // An expert chat (mode 5) whose patient fetch returns an ID card number.
        server.setAnswer("consult.consultService", "getConsultDetailById", IN_PROGRESS.replace("\"requestMode\":2", "\"requestMode\":5"));
        server.setAnswer("eh.patientService", "getPatientByMpiId", "{\"code\":200,\"msg\":\"\",\"body\":{\"mpiId\":\"p301\","
                + "\"patientName\":\"李华\",\"idcard\":\"110101198005010012\"}}");
        try {
            openLiHuasInquiry();
            touchText("回复");
            Activity chat = driver.settle(3000);
            assertEquals(ChatActivityForExpert.class, chat.getClass());
            tapText("+");
            tapText("检查");
            awaitCall("eh.patientService", "getPatientByMpiId");
            Activity hospitals = driver.settle(3000);
            assertEquals(com.syteza.ngaridoctor.examine.SelectHospistalExaminationActivity.class, hospitals.getClass());
            assertEquals("110101198005010012", ((eh.entity.mpi.Patient) hospitals.getIntent().getSerializableExtra("patient")).getIdcard());
            hospitals.finish();
            assertEquals(chat, driver.settle(2000));

            // The next fetch has no idcard. 转诊 fetches again and must stop with a dialog naming
            // the missing ID card, leaving the chat in front.
            server.setAnswer("eh.patientService", "getPatientByMpiId", "{\"code\":200,\"msg\":\"\",\"body\":{\"mpiId\":\"p301\","
                    + "\"patientName\":\"李华\"}}");
            tapText("转诊");
            awaitCalls("eh.patientService", "getPatientByMpiId", 2);
            assertEquals(chat, driver.settle(2000));
            assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("患者未填写身份证号,无法转诊"));
        } finally {
            server.setAnswer("eh.patientService", "getPatientByMpiId", null);
        }
    }

    /** A detail answered without its consult leaves the chat usable: the doctor's message still goes out. */
    @Test
    public void expertChatSendsWhenDetailComesWithoutConsult() {
        server.setAnswer("consult.consultService", "getConsultDetailById", "{\"code\":200,\"msg\":\"\",\"body\":{\"patient\":{\"mpiId\":\"p301\","
                + "\"patientName\":\"李华\"},\"leaveMessageList\":[],\"cdrOtherdocs\":[]}}");
        // startChat opens the expert chat for session g3001 and consult 3001 directly, without the
        // list or the detail screen.
        ChatActivityForExpert.startChat(logInAsDoctor(), "g3001", 3001);
        Activity chat = driver.settle(1000);
        awaitCall("consult.consultService", "getConsultDetailById");
        assertEquals(ChatActivityForExpert.class, chat.getClass());
        ((android.widget.EditText) findView(chat.getWindow().getDecorView(), android.widget.EditText.class, null)).setText("请按时服药");
        tapText("发送");
        awaitCall("consult.consultMessageService", "doctorSendMsgWithConsultId");
        com.hyphenate.chat.EMMessage sent = com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation("g3001").getLastMessage();
        assertEquals("请按时服药", ((com.hyphenate.chat.EMTextMessageBody) sent.getBody()).getMessage());
    }

    /** A message sent in a second expert chat before its detail is in carries nothing of the first chat's consult. */
    @Test
    public void expertChatMessageBeforeDetailTakesNothingFromEarlierChat() {
        // The first chat's detail carries appId and openId, so the checks below can tell whether
        // they reach the second chat.
        server.setAnswer("consult.consultService", "getConsultDetailById", IN_PROGRESS.replace("\"requestMode\":2", "\"requestMode\":5,\"appId\":\"app301\",\"openId\":\"open301\""));
        openLiHuasInquiry();
        touchText("回复");
        Activity first = driver.settle(3000);
        assertEquals(ChatActivityForExpert.class, first.getClass());
        first.finish();
        driver.settle(1000);

        // The second chat's detail is held back 5000 ms, so its message goes out before any detail
        // is in.
        server.setDelay("consult.consultService", "getConsultDetailById", 5000);
        server.clearRequests();
        // History for g3002 with one patient message, whose row provides the avatar that is tapped
        // later.
        server.setAnswer("consult.consultMessageService", "findLatestChatMessage", "{\"code\":200,\"msg\":\"\",\"body\":{\"nextIndex\":1,"
                + "\"pageSize\":15,\"data\":[{\"type\":0,\"uuid\":\"u-63\",\"senderName\":\"王芳\",\"senderRole\":\"patient\",\"senderId\":\"p302\","
                + "\"content\":\"医生您好\",\"serverTime\":\"2026-12-16 09:40:00\",\"sessionID\":\"g3002\",\"aFrom\":\"patient_302\",\"mpiId\":\"p302\"}]}}");
        try {
            ChatActivityForExpert.startChat(driver.current(), "g3002", 3002);
            Activity second = driver.settle(1000);
            assertEquals(ChatActivityForExpert.class, second.getClass());
            assertTrue(second != first);
            ((android.widget.EditText) findView(second.getWindow().getDecorView(), android.widget.EditText.class, null)).setText("您好");
            tapText("发送");
            com.hyphenate.chat.EMMessage sent = com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation("g3002").getLastMessage();
            assertEquals("您好", ((com.hyphenate.chat.EMTextMessageBody) sent.getBody()).getMessage());
            // Without its own detail, each attribute must read as the empty default, not a value
            // kept from the first chat.
            assertEquals("", sent.getStringAttribute("appId", ""));
            assertEquals("", sent.getStringAttribute("openId", ""));
            assertEquals("", sent.getStringAttribute("groupName", ""));
            // nor does the patient's avatar open the earlier chat's patient
            awaitCall("consult.consultMessageService", "findLatestChatMessage");
            // The avatar is reached by climbing from the message text's view to the first ancestor
            // that contains iv_userhead.
            View row = findView(second.getWindow().getDecorView(), TextView.class, "医生您好");
            while (row.findViewById(R.id.iv_userhead) == null) row = (View) row.getParent();
            row.findViewById(R.id.iv_userhead).performClick();
            assertEquals(second, driver.settle(1000));
            // The delayed detail request must still be made after the avatar tap.
            awaitCall("consult.consultService", "getConsultDetailById");
        } finally {
            server.setDelay("consult.consultService", "getConsultDetailById", 0);
            server.setAnswer("consult.consultMessageService", "findLatestChatMessage", null);
        }
    }

    /** A phone inquiry with no message left yet: the doctor's first message is sent and listed. */
    @Test
    public void firstMessageOnPhoneInquiryIsListed() {
        // Mode 1 with the leaveMessageList field removed entirely, so the detail has no message
        // list at all instead of an empty one.
        server.setAnswer("consult.consultService", "getConsultDetailById", IN_PROGRESS
                .replace("\"requestMode\":2", "\"requestMode\":1").replace("\"leaveMessageList\":[],", ""));
        server.setAnswer("consult.consultMessageService", "addmessageForPhoneConsult", "{\"code\":200,\"msg\":\"\",\"body\":true}");
        server.setAnswer("consult.consultMessageService", "findMessageForPhoneConsult", "{\"code\":200,\"msg\":\"\",\"body\":[{\"id\":1,"
                + "\"consultId\":3001,\"doctorId\":1001,\"msgContent\":\"请明早空腹复查\",\"createTime\":\"2026-12-16 10:00:00\"}]}");
        try {
            Activity detail = openLiHuasInquiry();
            assertEquals(InquireDetailActivity.class, detail.getClass());
            ((android.widget.EditText) detail.findViewById(R.id.edit)).setText("请明早空腹复查");
            // queding sends the typed text. addmessageForPhoneConsult answers true, and the
            // message list is then fetched and shown on the same detail screen.
            detail.findViewById(R.id.queding).performClick();
            awaitCall("consult.consultMessageService", "findMessageForPhoneConsult");
            assertEquals(detail, driver.settle(1000));
            assertTrue(driver.texts().toString(), driver.texts().contains("请明早空腹复查"));
        } finally {
            server.setAnswer("consult.consultMessageService", "addmessageForPhoneConsult", null);
            server.setAnswer("consult.consultMessageService", "findMessageForPhoneConsult", null);
        }
    }

    /** Logs in and opens 李华's inquiry from the home's first grid item. */
    private Activity openLiHuasInquiry() {
        // Logs in, taps grid item 0, waits for the unfinished-inquiry list, taps 李华's row and
        // returns the detail screen once its detail request is recorded. When no 李华 row shows,
        // rowWith returns null and the tap throws.
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        gridItem(home.getWindow().getDecorView(), "0").performClick();
        driver.settle(3000);
        awaitCall("consult.consultService", "findUnfinishedConsultAndPatientByDoctorId");
        rowWith(driver.current().getWindow().getDecorView(), "李华").performClick();
        awaitCall("consult.consultService", "getConsultDetailById");
        return driver.settle(3000);
    }
}
