/*
 * Drives the doctor app's live-course screens through the UI under Robolectric and checks what
 * each screen shows and the JSON arguments it sends to the server. Every test logs in as the
 * doctor and opens the course rooms, either from the home grid that grid() installs or through
 * "更多" and "线下课程". It then taps through to the editor, drafts box, preview, share list, course
 * chat or member lists. Each check of a request first calls awaitCall, then reads
 * server.requests(...).get(0), so it sees the first call of that method. Answers a test swaps in
 * are handed null again in @After or in a finally block, so later tests start from the same
 * answers.
 */
package com.syteza.ngaridoctor.lightlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

/**
 * Live courses from the home grid (code 27) and from "更多" (code 28, offline courses): the rooms,
 * a new course saved as a draft, which the drafts box lists, and published, a course's
 * preview shared with patients, offline courses and their members.
 */
public class LiveCourseTest extends AppTestCase {

    /**
     * Home-grid answer with two boxes: "直播课程" with link "27", marked used, and "线下课程" with link
     * "28", marked used false. The tests that need offline courses reach them through "更多" rather
     * than openFromHomeGrid.
     */
    static final String GRID = "{\"code\": 200, \"msg\": \"\", \"body\": ["
            + "{\"boxTxt\": \"直播课程\", \"boxLink\": \"27\", \"linkType\": \"3\", \"boxIcon\": \"\", \"used\": true, \"orderNum\": 1},"
            + "{\"boxTxt\": \"线下课程\", \"boxLink\": \"28\", \"linkType\": \"3\", \"boxIcon\": \"\", \"used\": false, \"orderNum\": 2}]}";

    /**
     * Runs before each test, so openFromHomeGrid("27") finds the course box on the home grid.
     */
    @Before
    public void grid() {
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", GRID);
    }

    @After
    public void plainGrid() {
        // Hands null for the grid answer set in grid() so it does not carry into other tests.
        server.setAnswer("eh.scratchableService", "getScratchableOfDoctor", null);
        // Also hands null for the draft-list answer that writesANewCourseAndSavesItAsADraft sets
        // partway through, even when that test fails before it would reset it.
        server.setAnswer("live.doctorLiveCourseService", "findCourseDraftList", null);
    }

    /**
     * Opening the rooms loads two lists at once, my courses and all courses. Tapping the title
     * then switches the view to the second list.
     */
    @Test
    public void showsMyCoursesAndAllCourses() {
        Activity rooms = openFromHomeGrid("27");
        assertEquals(LiveRoomAcitivty.class, rooms.getClass());
        awaitCall("live.liveCourseService", "findAppCourseList");
        awaitCall("live.doctorLiveCourseService", "searchAllCourseList");
        // The first argument is the logged-in doctor's id, 1001, the same id the profile save in
        // DoctorDetailTest sends.
        assertEquals(1001, server.requests("live.liveCourseService", "findAppCourseList").get(0).args.get(0).asInt());
        // The all-courses search asks for the "全部" category as its first argument.
        assertEquals("全部", server.requests("live.doctorLiveCourseService", "searchAllCourseList").get(0).args.get(0).asText());
        List<String> texts = driver.texts();
        // The texts are passed as the assertion message, so a failure prints everything on screen.
        // The row must show the course name, the sign-up count in the form "报名人数: 3" and "免费".
        assertTrue(texts.toString(), texts.containsAll(List.of("草稿箱", "高血压用药课", "报名人数: 3", "免费", "新建课程")));
        rooms.findViewById(R.id.ivCenter).performClick(); // the title switches to all courses
        // Gives the click's posted work time to run before the tab field and the new rows are
        // read.
        driver.idle(500);
        // currentTab is a static field of the rooms activity, read directly; 1 is the all-courses
        // tab after the title tap.
        assertEquals(1, LiveRoomAcitivty.currentTab);
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("心血管", "糖尿病饮食课", "9.9元")));
    }

    /**
     * Runs three steps in order on one course: the required-name check, saving a draft and finding
     * it in the drafts box, then publishing it with a start time and speaker and opening its
     * invitation card.
     */
    @Test
    public void writesANewCourseAndSavesItAsADraft() {
        openFromHomeGrid("27");
        awaitCall("live.liveCourseService", "findAppCourseList");
        tapText("新建课程");
        Activity edit = driver.settle(2000);
        assertEquals(NewOrEditCourseActivity.class, edit.getClass());
        // Waits for the editor's config request before any tap, as every test that opens the
        // editor does.
        awaitCall("live.courseConfigService", "getCourseParamForDoctor");
        tapText("发布课程"); // no course name yet
        // Publishing with an empty name is refused with a toast and sends nothing.
        assertEquals("请输入课程名称", driver.lastToast());
        ((android.widget.EditText) edit.findViewById(R.id.etName)).setText("冠心病康复课");
        ((android.widget.EditText) edit.findViewById(R.id.etCourseIntroduce)).setText("康复期的运动与饮食");
        tapText("存草稿");
        awaitCall("live.requestCourseService", "createOrUpdateCourseDraft");
        // The draft is sent as a single JSON object, the first argument, with the form's fields as
        // named properties.
        JsonNode course = server.requests("live.requestCourseService", "createOrUpdateCourseDraft").get(0).args.get(0);
        assertEquals("冠心病康复课", course.get("courseName").asText());
        assertEquals("康复期的运动与饮食", course.get("courseIntroduce").asText());
        // After the draft is saved the editor closes and the rooms screen is back in front.
        assertEquals(LiveRoomAcitivty.class, driver.settle(2000).getClass());

        // the drafts box asks for the doctor's drafts and lists them
        server.setAnswer("live.doctorLiveCourseService", "findCourseDraftList", "{\"code\":200,\"msg\":\"\",\"body\":{\"courseDraftList\":["
                + "{\"courseId\":601,\"courseName\":\"冠心病康复课\",\"coursePhoto\":\"\",\"lastModify\":\"2026-12-16 18:20:00\"}]}}");
        // Tapping "草稿箱" asks for the drafts list, whose answer is set just above so the saved
        // course appears.
        touchText("草稿箱");
        Activity drafts = driver.settle(2000);
        assertEquals(DraftActivity.class, drafts.getClass());
        awaitCall("live.doctorLiveCourseService", "findCourseDraftList");
        assertTrue(driver.texts().toString(), driver.texts().contains("冠心病康复课"));
        // The whole argument array is compared as JSON text, so the count, order and types of all
        // three arguments must match exactly: the doctor id 1001, then 0 and 10.
        assertEquals("[1001,0,10]", server.requests("live.doctorLiveCourseService", "findCourseDraftList").get(0).args.toString());
        drafts.onBackPressed();
        assertEquals(LiveRoomAcitivty.class, driver.settle(1000).getClass());

        tapText("新建课程"); // published this time, with its start time and speaker
        edit = driver.settle(2000);
        ((android.widget.EditText) edit.findViewById(R.id.etName)).setText("冠心病康复课");
        ((android.widget.EditText) edit.findViewById(R.id.etCourseIntroduce)).setText("康复期的运动与饮食");
        ((android.widget.EditText) edit.findViewById(R.id.etSpeakerIntroduce)).setText("心内科主任医师");
        // Returns the day the helper picked, so the expected startTime below can be built from the
        // same Calendar.
        java.util.Calendar day = pickStartTimeInTwoDays(edit);
        tapText("发布课程");
        awaitCall("live.liveCourseService", "createOrUpdateCourse");
        course = server.requests("live.liveCourseService", "createOrUpdateCourse").get(0).args.get(0);
        assertEquals("冠心病康复课", course.get("courseName").asText());
        // %tF prints the Calendar as four-digit year, month and day joined by dashes. The time
        // part is fixed at 10:00:00 because the helper sets 10 and 0 in the time picker.
        assertEquals(String.format("%tF 10:00:00", day), course.get("startTime").asText());
        assertEquals("心内科主任医师", course.get("speakerIntroduce").asText());
        // Live courses go out with liveType 1; the offline course in
        // publishesAnOfflineCourseWithItsSignUpInfo goes out with 2.
        assertEquals(1, course.get("liveType").asInt());
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("课程发布成功"));
        // The success dialog is not an activity, so its "查看邀请卡" text view is found in the latest
        // dialog's decor view and clicked directly.
        findView(((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getWindow().getDecorView(), TextView.class, "查看邀请卡").performClick();
        Activity card = driver.settle(2000);
        assertEquals(InvitationWebActivity.class, card.getClass());
        // The congratulation text must match character for character, including the course name
        // inside 【】 and the line break before the second sentence.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("邀请卡", "保存图片", "下一步",
                "恭喜！您已成功创建新课程【冠心病康复课】。\n已为您生成邀请卡，保存图片发送给好友，扫码即可进入听课。")));
    }

    /**
     * Opens the cover picker and confirms it without tapping any cover. The saved draft must then
     * still carry coursePhoto "9002", the cover the editor already had selected.
     */
    @Test
    public void keepsThePreselectedCoverWhenTheCoverPickIsConfirmedUntouched() {
        openFromHomeGrid("27");
        awaitCall("live.liveCourseService", "findAppCourseList");
        tapText("新建课程");
        Activity edit = driver.settle(2000);
        awaitCall("live.courseConfigService", "getCourseParamForDoctor");
        edit.findViewById(R.id.llCover).performClick();
        // The cover picker is a PopupWindow, not a dialog, so it is taken from Robolectric's
        // record of the last popup shown by the application.
        PopupWindow covers = Shadows.shadowOf(driver.app()).getLatestPopupWindow();
        covers.getContentView().findViewById(R.id.tvWanCheng).performClick(); // no cover tapped
        ((android.widget.EditText) edit.findViewById(R.id.etName)).setText("冠心病康复课");
        tapText("存草稿");
        awaitCall("live.requestCourseService", "createOrUpdateCourseDraft");
        assertEquals("9002", server.requests("live.requestCourseService", "createOrUpdateCourseDraft").get(0).args.get(0).get("coursePhoto").asText());
    }

    /** Picks 10:00 two days on in the course's start-time pickers; returns that day. */
    private java.util.Calendar pickStartTimeInTwoDays(Activity edit) {
        // Calendar.add carries over month and year ends, so two days after the 30th of a 30-day
        // month is the 2nd of the next month.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DATE, 2);
        edit.findViewById(R.id.llDate).performClick();
        driver.idle(300);
        // The cast assumes the date tap opened a DatePickerDialog as the latest dialog. Anything
        // else fails here with a ClassCastException.
        android.app.DatePickerDialog datePicker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from 0, and DatePickerDialog.updateDate also takes a 0-based
        // month, so the value is passed through unchanged.
        datePicker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        // Confirming the date opens the time picker. The idle lets it appear before it is fetched
        // as the next latest dialog.
        datePicker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle(300);
        android.app.TimePickerDialog timePicker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Hour 10 and minute 0 are what publishing tests expect as "10:00:00" in startTime.
        timePicker.updateTime(10, 0);
        timePicker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle(300);
        return day;
    }

    /**
     * Offline courses are opened through "更多". Their editor has an address field and leads with
     * "下一步" to a sign-up fields screen, and publishing happens from that second screen.
     */
    @Test
    public void publishesAnOfflineCourseWithItsSignUpInfo() {
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        tapText(home, "更多");
        tapText(driver.settle(2000), "线下课程");
        driver.settle(2000);
        awaitCall("live.doctorLiveCourseService", "findOffLineCourseListByDoctorId");
        tapText("新建课程");
        Activity edit = driver.settle(2000);
        awaitCall("live.courseConfigService", "getCourseParamForDoctor");
        ((android.widget.EditText) edit.findViewById(R.id.etName)).setText("线下糖尿病讲座");
        ((android.widget.EditText) edit.findViewById(R.id.etDidian)).setText("一院礼堂");
        ((android.widget.EditText) edit.findViewById(R.id.etCourseIntroduce)).setText("饮食与运动");
        pickStartTimeInTwoDays(edit);
        tapText("下一步");
        Activity info = driver.settle(2000);
        assertEquals(NgrLightliveActivitySetInfoActivity.class, info.getClass());
        // The sign-up screen starts with one field, "姓名", before any is added.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("报名信息设置", "姓名", "+ 添加报名信息", "发布课程")));
        tapText("+ 添加报名信息");
        android.app.Dialog add = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) add.findViewById(R.id.editText)).setText("单位");
        // The dialog's button adds the typed field name "单位" below the default one.
        add.findViewById(R.id.button).performClick();
        driver.idle(300);
        tapText("发布课程");
        awaitCall("live.liveCourseService", "createOrUpdateCourse");
        JsonNode course = server.requests("live.liveCourseService", "createOrUpdateCourse").get(0).args.get(0);
        assertEquals("线下糖尿病讲座", course.get("courseName").asText());
        assertEquals("一院礼堂", course.get("address").asText());
        assertEquals(2, course.get("liveType").asInt());
        // findValuesAsText collects every "propName" value in the list in document order. List
        // equality therefore requires exactly the default field followed by the added one.
        assertEquals(List.of("姓名", "单位"), course.get("liveCoursePropsList").findValuesAsText("propName"));
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("课程发布成功"));
    }

    /**
     * Opens the first course's preview, checks its invitation card page and card share popup, then
     * shares the course with a consult patient from the share list.
     */
    @Test
    public void previewsACourseAndSharesItWithConsultPatients() {
        openFromHomeGrid("27");
        awaitCall("live.liveCourseService", "findAppCourseList");
        Activity preview = tapRowWithText("高血压用药课");
        assertEquals(CoursePreviewActivity.class, preview.getClass());
        awaitCall("live.liveCourseService", "getAppLiveCourseInfo");
        // The preview is loaded by course id, 501 for the tapped row.
        assertEquals(501, server.requests("live.liveCourseService", "getAppLiveCourseInfo").get(0).args.get(0).asInt());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("主讲人：张明", "讲解常用降压药", "编辑课程", "进入直播间")));

        preview.findViewById(R.id.ivMycard).performClick(); // the invitation card
        Activity card = driver.settle(2000);
        assertEquals(InvitationWebActivity.class, card.getClass());
        // Passing null as the text finds the first WebView in the card screen's view tree.
        android.webkit.WebView page = (android.webkit.WebView) findView(card.getWindow().getDecorView(), android.webkit.WebView.class, null);
        assertEquals("http://127.0.0.1/card/501", page.getUrl());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("邀请卡", "长按保存图片，发送给好友，扫码即可进入听课。")));
        // Robolectric's WebView does not run pages, so the test calls the client's onPageFinished
        // itself before tapping the first action.
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl()); // the card has loaded
        tapAction(0);
        PopupWindow cardShare = Shadows.shadowOf(driver.app()).getLatestPopupWindow();
        assertTrue(cardShare.isShowing());
        org.junit.Assert.assertNotNull(findView(cardShare.getContentView(), TextView.class, "朋友圈"));
        cardShare.dismiss();
        card.onBackPressed();
        assertEquals(CoursePreviewActivity.class, driver.settle(1000).getClass());

        tapAction(0); // share
        PopupWindow popup = Shadows.shadowOf(driver.app()).getLatestPopupWindow();
        findView(popup.getContentView(), TextView.class, "分享给咨询患者").performClick();
        Activity share = driver.settle(2000);
        assertEquals(ShareListActivity.class, share.getClass());
        awaitCall("consult.consultService", "findUnfinishedConsultForShareLiveCourse");
        // Only the second argument is checked; it must be 0.
        assertEquals(0, server.requests("consult.consultService", "findUnfinishedConsultForShareLiveCourse").get(0).args.get(1).asInt());
        tapText("发送"); // no patient picked
        assertEquals("请选择患者", driver.lastToast());
        // The row text joins name, sex and age with two spaces each and must match exactly.
        tapRowWithText("李华  男  58岁");
        tapText("发送");
        awaitCall("eh.informationService", "shareInformation");
        JsonNode args = server.requests("eh.informationService", "shareInformation").get(0).args;
        // Argument 5 is the JSON array of picked patient ids; one picked row gives ["p301"].
        assertEquals("[\"p301\"]", args.get(5).toString());
        // Argument 7 carries the shared item, whose infoId is the course id as text, "501".
        assertEquals("501", args.get(7).get("infoId").asText());
        // After a successful share the list closes, the preview is in front again and a "分享成功"
        // toast shows.
        assertEquals(CoursePreviewActivity.class, driver.settle(1000).getClass());
        assertEquals("分享成功", driver.lastToast());
    }

    /**
     * Repeats the share path with one patient picked and checks argument 6 as well as argument 5.
     */
    @Test
    public void sharesACourseWithThePickedPatientOnly() {
        openFromHomeGrid("27");
        awaitCall("live.liveCourseService", "findAppCourseList");
        tapRowWithText("高血压用药课");
        awaitCall("live.liveCourseService", "getAppLiveCourseInfo");
        tapAction(0); // share
        findView(Shadows.shadowOf(driver.app()).getLatestPopupWindow().getContentView(), TextView.class, "分享给咨询患者").performClick();
        driver.settle(2000);
        awaitCall("consult.consultService", "findUnfinishedConsultForShareLiveCourse");
        tapRowWithText("李华  男  58岁");
        tapText("发送");
        awaitCall("eh.informationService", "shareInformation");
        JsonNode args = server.requests("eh.informationService", "shareInformation").get(0).args;
        assertEquals("[\"p301\"]", args.get(5).toString());
        assertTrue(args.get(6).toString(), args.get(6).isNull()); // not the picked patient as unchecked too
    }

    /**
     * Enters the course chat from the preview and runs through sending a message, muting a patient
     * from a barrage, ending the course and adding a course assistant.
     */
    @Test
    public void runsTheCourseChatWithBarrageMutingAndAssistants() {
        openFromHomeGrid("27");
        awaitCall("live.liveCourseService", "findAppCourseList");
        tapRowWithText("高血压用药课");
        awaitCall("live.liveCourseService", "getAppLiveCourseInfo");
        tapText("进入直播间");
        Activity chat = driver.settle(2000);
        assertEquals(ChatActivityForLightLive.class, chat.getClass());
        // Entering the chat makes two loads, the course detail and its barrage messages; both must
        // arrive before the screen is read.
        awaitCall("live.liveCourseService", "getLiveCourseDetail");
        awaitCall("live.courseMsgService", "findCourseBarrageByCourseId");
        assertEquals(501, server.requests("live.liveCourseService", "getLiveCourseDetail").get(0).args.get(0).asInt());
        // The status line keeps five spaces between "进行中" and the sign-up count, and must match
        // exactly.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("高血压用药课", "进行中     报名人数：3", "结束课程", "降压药饭前吃还是饭后吃？")));

        // A null text finds the first EditText in the chat window, which is taken to be the
        // message input.
        android.widget.EditText input = (android.widget.EditText) findView(chat.getWindow().getDecorView(), android.widget.EditText.class, null);
        input.setText("饭后半小时服用");
        tapText(chat, "发送");
        awaitCall("live.courseMsgService", "doctorSendCourseMsg");
        JsonNode msg = server.requests("live.courseMsgService", "doctorSendCourseMsg").get(0).args;
        // Argument 1 is the course id as text and argument 3 the message body.
        assertEquals("501", msg.get(1).asText());
        assertEquals("饭后半小时服用", msg.get(3).asText());
        // The sent text is also stored in the chat SDK's local conversation, whose id is "s" plus
        // the course id, "s501" here.
        assertEquals("饭后半小时服用", ((com.hyphenate.chat.EMTextMessageBody) com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation("s501").getLastMessage().getBody()).getMessage());
        driver.idle(500);
        assertTrue(driver.texts().toString(), driver.texts().contains("饭后半小时服用"));

        tapRowWithText("降压药饭前吃还是饭后吃？"); // the barrage opens the discussion
        PopupWindow discussion = Shadows.shadowOf(driver.app()).getLatestPopupWindow();
        // Gives the discussion popup time to fill before its "禁言" view is looked up.
        driver.idle(1000);
        findView(discussion.getContentView(), TextView.class, "禁言").performClick();
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("确定将李华禁言吗？"));
        tapDialogButton("确定");
        awaitCall("live.courseMsgService", "patientSpeakingNotAllowed");
        JsonNode mute = server.requests("live.courseMsgService", "patientSpeakingNotAllowed").get(0).args;
        // The mute call sends the course id as a number, the patient id, the string "doctor" and
        // "57", compared as one JSON array.
        assertEquals("[501,\"p301\",\"doctor\",\"57\"]", mute.toString());
        assertEquals("操作成功", driver.lastToast());
        discussion.dismiss();

        tapText("结束课程");
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("您确定要结束本次课程吗"));
        tapDialogButton("确定");
        awaitCall("live.liveCourseService", "doctorFinishLiveCourse");
        assertEquals(501, server.requests("live.liveCourseService", "doctorFinishLiveCourse").get(0).args.get(0).asInt());
        driver.idle(300);
        // Once the course is finished the "结束课程" button is no longer among the screen's texts.
        assertTrue(driver.texts().toString(), !driver.texts().contains("结束课程"));

        chat.findViewById(R.id.setAssiant).performClick();
        assertEquals(ChooseAssistantActivity.class, driver.settle(2000).getClass());
        awaitCall("live.courseMemberService", "findCourseAssistantListById");
        // The course id, 501, is the second argument of the assistant list request.
        assertEquals(501, server.requests("live.courseMemberService", "findCourseAssistantListById").get(0).args.get(1).asInt());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("搜索患者", "已选课程助理", "王芳")));
        tapText("搜索患者");
        Activity search = driver.settle(2000);
        assertEquals(SearchPatientActivity.class, search.getClass());
        awaitCall("live.courseMemberService", "findCourseAssistantList");
        ((android.widget.EditText) search.findViewById(R.id.editText)).setText("李");
        // Lets the search text filter the list before its rows are read.
        driver.idle(300);
        // Typing "李" keeps only matching names, so 李华 shows and 王芳 does not.
        assertTrue(driver.texts().toString(), driver.texts().contains("李华") && !driver.texts().contains("王芳"));
        tapRowWithText("李华");
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("确定设置李华为课程助理？"));
        tapDialogButton("确定");
        awaitCall("live.courseMemberService", "setPatientToCourseAssistant");
        // The ids array lists "p302" before the newly picked "p301", and the course id follows as
        // a separate argument.
        assertEquals("[[\"p302\",\"p301\"],501]", server.requests("live.courseMemberService", "setPatientToCourseAssistant").get(0).args.toString());
        assertEquals(ChooseAssistantActivity.class, driver.settle(1000).getClass());
    }

    /**
     * Fills one page of ten assistants, scrolls to the end and checks that a second load adds no
     * rows.
     */
    @Test
    public void showsTenAssistantsOnceWhenTheirListIsScrolledToItsEnd() {
        StringBuilder assistants = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Builds ten objects with ids "p40" to "p49" and names 助理0 to 助理9. The comma is
            // written only before items after the first, so i=0 gives "{...p40...}" and i=1 gives
            // ",{...p41...}", which is valid JSON.
            assistants.append(i == 0 ? "" : ",").append("{\"mpiId\":\"p4").append(i).append("\",\"patientName\":\"助理")
                    .append(i).append("\",\"patientSex\":\"2\",\"birthday\":\"1970-03-02\"}");
        }
        server.setAnswer("live.courseMemberService", "findCourseAssistantListById", "{\"code\":200,\"msg\":\"\",\"body\":[" + assistants + "]}");
        // The finally block hands null for this answer even if an assertion fails, keeping the
        // ten-item list out of other tests.
        try {
            // Starts the assistant screen straight from the logged-in home activity for course
            // 501, skipping the chat path.
            ChooseAssistantActivity.start(logInAsDoctor(), 501);
            Activity screen = driver.settle(2000);
            awaitCall("live.courseMemberService", "findCourseAssistantListById");
            ListView list = (ListView) findView(screen.getWindow().getDecorView(), ListView.class, null);
            assertEquals(11, list.getCount()); // the header and the ten assistants
            // Selecting the last position stands for scrolling the list to its end.
            list.setSelection(list.getCount() - 1);
            driver.idle(300);
            // Robolectric does not scroll by itself, so the list's own scroll listener is handed
            // an idle state by hand, as a finished scroll would.
            Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            driver.idle(1000);
            awaitCall("live.courseMemberService", "findCourseAssistantListById"); // and time for any second load to come back
            // The count stays at 11, the header plus the first ten assistants, so nothing is
            // appended twice.
            assertEquals(11, list.getCount());
        } finally {
            server.setAnswer("live.courseMemberService", "findCourseAssistantListById", null);
        }
    }

    /**
     * Opens the offline courses through "更多", then one course's members, then one member's sign-up
     * details.
     */
    @Test
    public void listsOfflineCoursesAndTheirMembers() {
        Activity home = logInAsDoctor();
        awaitCall("eh.scratchableService", "getScratchableOfDoctor");
        tapText(home, "更多");
        tapText(driver.settle(2000), "线下课程");
        assertEquals(MyLineLiveActivity.class, driver.settle(2000).getClass());
        awaitCall("live.doctorLiveCourseService", "findOffLineCourseListByDoctorId");
        // The offline list is requested by the doctor id, 1001, as its first argument.
        assertEquals(1001, server.requests("live.doctorLiveCourseService", "findOffLineCourseListByDoctorId").get(0).args.get(0).asInt());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("线下高血压讲座", "报名人数: 2")));

        // The member list opens from the view with id ivDelete inside the course's row, not from
        // the row itself.
        assertEquals(MemberListActivity.class, tapInRowWithText("线下高血压讲座", R.id.ivDelete).getClass());
        awaitCall("live.courseMemberService", "getCourseMemberByCourseId");
        // Members are requested by that course's id, 701.
        assertEquals(701, server.requests("live.courseMemberService", "getCourseMemberByCourseId").get(0).args.get(0).asInt());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("周杰", "13900000011", "吴倩")));
        assertEquals(NgrLightliveMemberInfoActivity.class, tapRowWithText("周杰").getClass());
        // The member page shows the sign-up field name "单位" with that member's answer.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("单位", "示范市社区医院")));
    }
}
