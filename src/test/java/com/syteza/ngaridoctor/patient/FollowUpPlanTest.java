/*
 * Opens the follow-up screen from grid code 11, goes through its templates to one template's
 * detail and uses it to start a new plan. The save is refused while no patient is chosen. Picking
 * every patient and saving sends a plan with the template's content and the all-patients flag.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.Test;

/** A batch follow-up plan from a template, from the follow-up screen's templates (grid code 11). */
public class FollowUpPlanTest extends PatientTestCase {

    @Test
    public void createsABatchPlanFromATemplate() {
        Activity buss = openFromPatientGrid("11");
        assertEquals(MyPatientFollowupActivity.class, buss.getClass());
        awaitCall("eh.followQueryService", "findFormAndModuleWithLimitAndCount");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("高血压随访模板", "全部")));

        // The templates entry opens the template list, which fetches the doctor's templates.
        buss.findViewById(R.id.rl_my_followupmodle).performClick();
        assertEquals(RandomModelActivity.class, driver.settle(1000).getClass());
        awaitCall("eh.followQueryService", "findMyModuleList");
        // The tap lands on the ll_suifang view inside the template's row, which opens the detail.
        assertEquals(SelectModelListActivity.class, tapInRowWithText("高血压随访模板", R.id.ll_suifang).getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("复查血压"));
        // Using the template opens the add screen already filled with its content.
        driver.current().findViewById(R.id.bt_use_model).performClick();
        Activity add = driver.settle(1000);
        assertEquals(AddFollowUpNewActivity.class, add.getClass());

        // no patient chosen yet
        add.findViewById(R.id.righttext).performClick();
        driver.idle(300);
        // The save is stopped on the device with this toast, before any addFollowPlanExt request.
        assertEquals("患者不能为空", driver.lastToast());

        add.findViewById(R.id.header_select).performClick();
        Activity select = driver.settle(1000);
        assertEquals(SelectPatientsForFollowUpActivity.class, select.getClass());
        awaitCall("eh.patientService", "findAllConcernedPatientForFollow");
        assertTrue(driver.texts().toString(), driver.texts().contains("郑随访"));
        // Choose-all ticks every listed patient; saving returns to the same add screen, which
        // reports 2 chosen.
        select.findViewById(R.id.cb_chooseall).performClick();
        select.findViewById(R.id.save).performClick();
        assertEquals(add, driver.settle(1000));
        assertTrue(driver.texts().toString(), driver.texts().contains("已选择2位患者"));

        add.findViewById(R.id.righttext).performClick();
        awaitCall("eh.followAddService", "addFollowPlanExt");
        String body = server.requests("eh.followAddService", "addFollowPlanExt").get(0).args.toString();
        // Besides the template content, the plan carries allFlag true, which comes from choose-all
        // rather than from a list of patients.
        assertTrue(body, body.contains("复查血压") && body.contains("\"allFlag\":true"));
        assertEquals("保存成功", driver.lastToast());
    }
}
