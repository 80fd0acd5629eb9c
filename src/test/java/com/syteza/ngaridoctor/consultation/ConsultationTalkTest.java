/*
 * Drives the consultation discussion-group screens through AppTestCase's driver and stub server,
 * and checks the screens and the recorded requests. The first test starts from the consultation
 * list's menu and picks a doctor. It then creates the group, sends a chat message, renames the
 * group and adds a member. The other two tests show that a department doctor list's
 * pull-to-refresh ends, and that a search page whose request failed is asked for again. Answers
 * changed with setAnswer are set back to null in finally blocks, so later tests get the default
 * stubs.
 */
package com.syteza.ngaridoctor.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.syteza.ngaridoctor.consultation.talk.ChatActivityForTalk;
import com.syteza.ngaridoctor.consultation.talk.DoctorListForTalkActivity;
import com.syteza.ngaridoctor.consultation.talk.ModifyTalkNameActivity;
import com.syteza.ngaridoctor.consultation.talk.SelectDoctorForTalk;
import com.syteza.ngaridoctor.consultation.talk.TalkListActivity;
import com.syteza.ngaridoctor.consultation.talk.TalkMembersActivity;
import com.syteza.ngaridoctor.event.SearchDoctorEvent;
import com.syteza.ngaridoctor.http.request.SearchDoctorRequest;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Department;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the consultation list's menu the doctor starts a discussion group with a picked
 * doctor, chats in it, and from its members' screen renames it and adds a doctor.
 * Native graphics: the picker's rows take their real height, so the second doctor is laid out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsultationTalkTest extends AppTestCase {

    @Test
    public void createsATalkChatsAndManagesIt() {
        // Grid entry "3" opens the consultation list; its top bar's right button opens the menu
        // that holds the discussion entry.
        Activity list = openFromHomeGrid("3");
        ((android.support.v4.app.FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.topbar_fragment)
                .getView().findViewById(R.id.right).performClick();
        // The idle lets the popup show before it is taken as the latest popup window.
        driver.idle(300);
        PopupWindow menu = org.robolectric.Shadows.shadowOf(driver.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_consulation_talk).performClick();
        assertEquals(TalkListActivity.class, driver.settle(3000).getClass());
        // Waits for the discussion list's data request before acting on the list.
        awaitCall("mc.meetClinicDiscussionService", "getMedicalRecordDiscussionData");

        tapAction(0); // 发起群聊
        Activity picker = driver.settle(3000);
        assertEquals(SelectDoctorForTalk.class, picker.getClass());
        // The picker's doctor rows come from this request, so the row below can only be tapped
        // once it has arrived.
        awaitCall("eh.operationRecords", "findDocByRequestWithIsOpen");
        tapAroundText("王磊  副主任医师", R.id.list_item);
        // The button counts the picked doctors, so "(1)" also shows that exactly one row was
        // picked.
        tapText(picker, "确定(1)");
        Activity members = driver.settle(3000);
        assertEquals(TalkMembersActivity.class, members.getClass());
        // The members screen lists the logged-in doctor 张明 beside the picked 王磊; the texts are
        // printed when the check fails.
        assertTrue(driver.texts().toString(), driver.texts().contains("张明") && driver.texts().contains("王磊"));

        tapText(members, "创建群聊");
        awaitCall("mc.meetClinicGroupService", "creatMedicalRecordDiscussionGroup");
        // The creation call carries 1001, the picked doctors' ids as a list, and a default title
        // made of the members' names joined by "、".
        assertEquals("[1001,[1004],\"张明、王磊\"]",
                server.requests("mc.meetClinicGroupService", "creatMedicalRecordDiscussionGroup").get(0).args.toString());
        Activity chat = driver.settle(3000);
        assertEquals(ChatActivityForTalk.class, chat.getClass());
        // The chat screen loads its members before the message box is filled.
        awaitCall("mc.meetClinicGroupMemberService", "findDoctorsByGroupId");
        ((EditText) findView(chat.getWindow().getDecorView(), EditText.class, null)).setText("这例脑梗的溶栓时机请大家讨论");
        tapText(chat, "发送");
        driver.idle(500);
        assertTrue(driver.texts().toString(), driver.texts().contains("这例脑梗的溶栓时机请大家讨论"));
        // Besides showing on screen, the message is the last one in the local conversation
        // "talk901", the same id later sent to the rename and add-member calls.
        assertEquals("这例脑梗的溶栓时机请大家讨论", ((EMTextMessageBody) EMClient.getInstance().chatManager()
                .getConversation("talk901").getLastMessage().getBody()).getMessage());

        tapAction(0); // the group's members
        Activity group = driver.settle(3000);
        assertEquals(TalkMembersActivity.class, group.getClass());
        // Once the owner check has answered, this account's members screen shows the
        // dismiss-and-delete entry.
        awaitCall("mc.meetClinicGroupMemberService", "isOwner");
        assertTrue(driver.texts().toString(), driver.texts().contains("解散并删除"));
        tapText(group, "群名称");
        Activity rename = driver.settle(3000);
        assertEquals(ModifyTalkNameActivity.class, rename.getClass());
        EditText name = rename.findViewById(R.id.ed_groupchat_name);
        name.setText("神经内科疑难病例讨论组第一组");
        tapText(rename, "保存");
        // The first name has 14 characters, over the 12 allowed, so a toast refuses it and no
        // rename request is sent.
        assertEquals("群名称不能超过12个字", driver.lastToast());
        name.setText("脑梗病例讨论");
        driver.idle(1000); // the bar takes no second tap at once
        // "脑梗病例讨论" has 6 characters, so this save goes through.
        tapText(rename, "保存");
        awaitCall("mc.meetClinicGroupService", "updateTitleAndSendMsg");
        // Only the group id and the new title are checked; any further arguments are left open.
        assertTrue(server.requests("mc.meetClinicGroupService", "updateTitleAndSendMsg").get(0).args.toString()
                .startsWith("[\"talk901\",\"脑梗病例讨论\","));
        // After saving, control returns to the same members screen, which now shows the new name.
        assertEquals(group, driver.settle(2000));
        assertTrue(driver.texts().toString(), driver.texts().contains("脑梗病例讨论"));

        android.widget.GridView grid = group.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(2), 2, 2); // after the two members: the add entry
        Activity more = driver.settle(3000);
        assertEquals(SelectDoctorForTalk.class, more.getClass());
        // The count is 2 because the first picker already made one such request.
        awaitCalls("eh.operationRecords", "findDocByRequestWithIsOpen", 2);
        tapAroundText("刘洋  主任医师", R.id.list_item);
        tapText(more, "确定(1)");
        awaitCall("mc.meetClinicGroupMemberService", "addMembersToGroup");
        // The add call carries the group id, the picked doctor ids and 1001, the same first value
        // the creation call carried.
        assertEquals("[\"talk901\",[1002],1001]", server.requests("mc.meetClinicGroupMemberService", "addMembersToGroup").get(0).args.toString());
        assertEquals("添加成功", driver.lastToast());
    }

    @Test
    public void pullingTheDepartmentDoctorsDownEndsItsRefresh() {
        // The stub returns a single doctor, so the row text checked below comes from this answer.
        server.setAnswer("eh.queryDoctorListService", "queryDoctorList", "{\"code\":200,\"msg\":\"\",\"body\":["
                + "{\"doctorId\":2002,\"name\":\"周明\",\"proTitleText\":\"主任医师\",\"organText\":\"示范中医院\"}]}");
        try {
            Activity home = logInAsDoctor();
            Department department = new Department();
            department.setDeptId(101);
            department.setOrganId(1);
            department.setName("心血管内科");
            // Opens the department's doctor list straight from the home screen, without going
            // through the department picker.
            DoctorListForTalkActivity.startForDepart(home, department, 4, true, true, null, null);
            Activity list = driver.settle(3000);
            awaitCall("eh.queryDoctorListService", "queryDoctorList");
            PtrFrameLayout frame = list.findViewById(R.id.rotate_header_list_view_frame);
            frame.setDurationToClose(0); // the header moves at once: its scroller's clock stands still
            frame.setDurationToCloseHeader(0); // while the looper runs the scroller's own posts
            frame.autoRefresh(); // as the doctor's pull does
            // autoRefresh puts the frame into the refreshing state before any request has
            // returned.
            assertTrue(frame.isRefreshing());
            // The second request is the refresh; the first was the screen's initial load.
            awaitCalls("eh.queryDoctorListService", "queryDoctorList", 2);
            // A row shows the name and the title joined by two spaces.
            assertTrue(driver.texts().toString(), driver.texts().contains("周明  主任医师"));
            driver.idle(1500); // the indicator shows for 1.5 s at least
            assertFalse(frame.isRefreshing());
        } finally {
            // Clears the override so other tests get the default doctor list.
            server.setAnswer("eh.queryDoctorListService", "queryDoctorList", null);
        }
    }

    @Test
    public void aSearchPageThatFailedIsAskedForAgain() {
        // Builds one full page of 10 doctors, ids 2100 to 2109 named 赵医生0 to 赵医生9, all at one
        // hospital.
        StringBuilder page = new StringBuilder("{\"code\":200,\"msg\":\"\",\"body\":{\"mark\":0,\"teamCount\":0,\"docList\":[");
        for (int i = 0; i < 10; i++) {
            page.append(i == 0 ? "" : ",").append("{\"doctorId\":").append(2100 + i).append(",\"name\":\"赵医生").append(i)
                    .append("\",\"proTitleText\":\"主治医师\",\"organText\":\"示范市第二医院\"}");
        }
        server.setAnswer("eh.doctorService", "searchDoctorWithTeam", page.append("]}}").toString());
        try {
            Activity home = logInAsDoctor();
            SearchDoctorRequest search = new SearchDoctorRequest();
            search.name = "赵";
            // The list screen reads its query from this sticky event, so it must be posted before
            // the activity starts.
            EventBus.getDefault().postSticky(new SearchDoctorEvent(search)); // as the search screen does
            home.startActivity(new Intent(home, DoctorListForTalkActivity.class).putExtra("ListType", "SearchDoctors"));
            Activity list = driver.settle(3000);
            awaitCall("eh.doctorService", "searchDoctorWithTeam");
            // The idle lets the rows bind, so the recycler has content to scroll.
            driver.idle(500);
            RecyclerView rows = (RecyclerView) findView(list.findViewById(R.id.rotate_header_list_view_frame), RecyclerView.class, null);

            // From now on the search answers with an error code 500, so the next page request
            // fails.
            server.setAnswer("eh.doctorService", "searchDoctorWithTeam", "{\"code\":500,\"msg\":\"服务繁忙\",\"body\":null}");
            rows.scrollBy(0, 10000); // to the list's end: the next page is asked for
            awaitCalls("eh.doctorService", "searchDoctorWithTeam", 2);
            // Lets the failure be handled before the default answer is restored.
            driver.idle(1000);
            server.setAnswer("eh.doctorService", "searchDoctorWithTeam", null);
            // Scrolling up and back down reaches the end again, which triggers the next-page
            // request once more.
            rows.scrollBy(0, -50);
            rows.scrollBy(0, 50); // to the end again
            awaitCalls("eh.doctorService", "searchDoctorWithTeam", 3);
            // The seventh argument is 10 in both the failed request and its retry, so the failure
            // did not move it past the page that was not loaded.
            assertEquals(10, server.requests("eh.doctorService", "searchDoctorWithTeam").get(1).args.get(6).asInt());
            assertEquals(10, server.requests("eh.doctorService", "searchDoctorWithTeam").get(2).args.get(6).asInt());
        } finally {
            server.setAnswer("eh.doctorService", "searchDoctorWithTeam", null);
        }
    }
}
