/*
 * Walks the message tab's group chat flow: the group list, the doctor picker, the member screen
 * and creating a group, then opening a consult-linked group's chat. Each test selects the message
 * tab through HomeActivity and waits for the session list before tapping. The second test swaps in
 * a one-group reply and restores the default in finally.
 */
package com.syteza.ngaridoctor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.start.AppTestCase;

import java.util.List;

import org.junit.Test;

import standin.ServerStandIn;

/**
 * The doctor's group chats, opened from the message tab; a new group is made by picking a
 * doctor and creating it from the member screen, which opens the group's chat.
 */
public class GroupChatTest extends AppTestCase {

    @Test
    public void listsGroupsAndCreatesOneWithAPickedDoctor() {
        HomeActivity home = (HomeActivity) logInAsDoctor();
        home.selectTab(HomeActivity.TAB_MESSAGE);
        // Waiting for the session list means the tab has loaded before its "医生群聊" entry is tapped.
        awaitCall("eh.session", "querySessionList");
        tapText(home, "医生群聊");
        Activity list = driver.settle(1000);
        assertEquals(GroupChatListActivity.class, list.getClass());
        awaitCall("eh.meetClinicDiscussionService", "getGroupsWithOutMRD");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("心内科病例讨论", "糖尿病随访小组")));

        tapText(list, "发起群聊");
        Activity picker = driver.settle(1000);
        assertEquals(SelectdoctorForGroupChat.class, picker.getClass());
        awaitCall("eh.operationRecords", "findDocByRequestWithIsOpen");
        // The row text is matched with the two spaces between name and title, as the picker
        // renders it.
        tapText(picker, "王磊  副主任医师");
        driver.idle(500);
        // The confirm label carries the pick count, so "确定(1)" only matches after exactly one
        // doctor is selected.
        tapText(picker, "确定(1)");
        Activity members = driver.settle(1000);
        assertEquals(GroupChatMembersActivity.class, members.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("王磊"));

        members.findViewById(com.syteza.ngaridoctor.zlys.R.id.tv_create_group).performClick();
        awaitCall("eh.groupService", "creatChatGroup");
        ServerStandIn.Request create = server.requests("eh.groupService", "creatChatGroup").get(0);
        // The picked doctor's id 1004 must appear somewhere in the arguments; its position is not
        // fixed.
        assertTrue(create.args.toString(), create.args.toString().contains("1004"));
        // Creating the group opens its chat.
        assertEquals(ChatActivityForGroupChat.class, driver.settle(1000).getClass());

        list.onBackPressed(); // the list's root fragment decides on back
        assertTrue(list.isFinishing());
    }

    @Test
    public void aGroupOfAConsultShowsItsMembersActionOnce() {
        // One group with bussId 3001; opening it makes the chat fetch the consult detail, awaited
        // below.
        server.setAnswer("eh.meetClinicDiscussionService", "getGroupsWithOutMRD", "{\"code\":200,\"msg\":\"\",\"body\":[{\"groupId\":\"grp-3001\","
                + "\"bussType\":8,\"title\":\"心内科病例讨论\",\"status\":0,\"currentClient\":0,\"nick\":\"刘洋\",\"bussId\":3001}]}");
        try {
            HomeActivity home = (HomeActivity) logInAsDoctor();
            home.selectTab(HomeActivity.TAB_MESSAGE);
            awaitCall("eh.session", "querySessionList");
            tapText(home, "医生群聊");
            Activity list = driver.settle(1000);
            awaitCall("eh.meetClinicDiscussionService", "getGroupsWithOutMRD");
            tapText(list, "心内科病例讨论");
            ChatActivityForGroupChat chat = (ChatActivityForGroupChat) driver.settle(1000);
            awaitCall("consult.consultService", "getConsultDetailById");
            driver.idle(500);
            // mHintView is read directly; a count of exactly 1 fails if the members action is
            // added again once the consult detail has loaded.
            assertEquals(1, chat.mHintView.getActionBar().getActionCount());
        } finally {
            server.setAnswer("eh.meetClinicDiscussionService", "getGroupsWithOutMRD", null);
        }
    }
}
