/*
 * Checks the me tab's team count and the team list it opens, using a canned getLoginUserInfoNew
 * reply whose two groups are built from one JSON template. The reply is installed before login, so
 * the me tab's first load sees it. It is cleared in finally, so later tests get the default answer
 * again.
 */
package com.syteza.ngaridoctor.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** My teams: the me tab counts the teams the server lists, and its team row opens the list of them. */
public class GroupListTest extends AppTestCase {

    /**
     * Template for one group entry. The format arguments are the member doctor id, the team name
     * and the group's doctor id, in that order, so each call yields a distinct team.
     */
    private static final String GROUP = "{\"memberDoctor\":{\"doctorId\":%d,\"name\":\"%s\",\"proTitleText\":\"团队\","
            + "\"organText\":\"示范市第一人民医院\",\"organProfessionText\":\"心内科\",\"teams\":true},"
            + "\"doctorGroup\":{\"doctorId\":%d,\"memberId\":1001,\"leader\":0}}";

    @Test
    public void listsMyTeams() {
        server.setAnswer("eh.doctorInfoService", "getLoginUserInfoNew", "{\"code\":200,\"msg\":\"\",\"body\":{\"evaluationStar\":4.8,"
                + "\"rating\":\"4.8\",\"relationPatientNum\":12,\"relationDocNum\":5,\"focusNumber\":3,\"groups\":["
                + String.format(GROUP, 2001, "胸痛中心团队", 2001) + "," + String.format(GROUP, 2002, "高血压随访组", 2002) + "]}}");
        try {
            Activity home = logInAsDoctor();
            home.findViewById(R.id.home_tab_me).performClick();
            awaitCall("eh.doctorInfoService", "getLoginUserInfoNew");
            // Two entries in groups give a count of "2".
            assertEquals("2", ((TextView) home.findViewById(R.id.tv_group_number)).getText().toString());
            home.findViewById(R.id.ll_group).performClick();
            Activity list = driver.settle(2000);
            assertEquals(GroupListActivity.class, list.getClass());
            driver.idle(500);
            assertTrue(driver.texts().toString(), driver.texts().contains("胸痛中心团队"));
            // The list's RecyclerView is found by class under the window's decor view, not by id.
            android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) findView(list.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class, null);
            // Two adapter items match the two groups in the reply, which the text check above
            // alone would not prove.
            assertEquals(2, rows.getAdapter().getItemCount());
        } finally {
            server.setAnswer("eh.doctorInfoService", "getLoginUserInfoNew", null);
        }
    }
}
