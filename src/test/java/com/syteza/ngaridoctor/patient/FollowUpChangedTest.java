package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.start.AppTestCase;

import org.junit.Test;

/** C18: the follow-up plans whose answers changed abnormally (as a push opens them) are listed and one is deleted. */
public class FollowUpChangedTest extends AppTestCase {

    @Test
    public void listsAbnormalChangesAndDeletesOne() {
        Activity home = logInAsDoctor();
        server.clearRequests();
        ARouter.getInstance().build("/patient/followupchanged").navigation(home);
        Activity screen = driver.settle(1000);
        assertEquals(FollowUpChangedActivity.class, screen.getClass());
        awaitCall("eh.abnormalPlanService", "queryBySpecifyTime");
        assertTrue(driver.texts().toString(), driver.texts().contains("孙随访"));

        screen.findViewById(R.id.ll_more_delete).performClick();
        driver.idle(300);
        tapRowWithText("孙随访");
        screen.findViewById(R.id.tv_sure_delete).performClick();
        awaitCall("eh.abnormalPlanService", "deleteAbnormalPlan");
        assertEquals("[[\"p801\"],false,1001]", server.requests("eh.abnormalPlanService", "deleteAbnormalPlan").get(0).args.toString());
        assertEquals("删除成功", driver.lastToast());
        awaitCalls("eh.abnormalPlanService", "queryBySpecifyTime", 2);
    }
}
