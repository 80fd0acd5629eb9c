/*
 * Opens the today-management screen through ARouter with settingFlag set and checks the patient
 * list request, one system-message-read update and the rendered patient. It then follows the
 * top-right gear to the reminder settings and checks that tapping the switch sends an update
 * carrying true and doctor 1001.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/** Today management (as a push opens it, with its settings) lists the day's patients; its reminder switch is turned on. */
public class TodayManagementTest extends AppTestCase {

    @Test
    public void listsTodaysPatientsAndSwitchesTheReminderOn() {
        Activity home = logInAsDoctor();
        // Requests are cleared first, so the count of exactly one updateTodayManageSysMsgRead call
        // belongs to this visit and not to anything the login made.
        server.clearRequests();
        ARouter.getInstance().build("/patient/todaymanagementpatient").withBoolean("settingFlag", true).navigation(home);
        Activity today = driver.settle(1000);
        assertEquals(TodayManagementPatientActivity.class, today.getClass());
        awaitCall("eh.followQueryService", "findFollowPatientByDate");
        assertEquals(1, server.requests("eh.followUpdateService", "updateTodayManageSysMsgRead").size());
        assertTrue(driver.texts().toString(), driver.texts().contains("孙随访"));
        assertTrue(driver.texts().toString(), driver.texts().contains("今日管理"));

        touch(today.findViewById(R.id.iv_top_right)); // the gear, where it shows
        Activity setting = driver.settle(1000);
        assertEquals(NewsRemindSettingActivity.class, setting.getClass());
        awaitCall("eh.consultSetService", "getTodayManageMsgSendFlag");
        assertTrue(driver.texts().toString(), driver.texts().contains("消息提醒设置"));
        setting.findViewById(R.id.new_setting).performClick();
        awaitCall("eh.consultSetService", "updateTodayManageMsgSendFlag");
        // Only the first recorded update is inspected, and its arguments must name both the new
        // flag value and doctor 1001.
        String flag = server.requests("eh.consultSetService", "updateTodayManageMsgSendFlag").get(0).args.toString();
        assertTrue(flag, flag.contains("true") && flag.contains("1001"));
    }
}
