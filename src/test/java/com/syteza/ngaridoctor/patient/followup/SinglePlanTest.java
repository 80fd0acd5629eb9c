/*
 * Starts from the patient profile that openProfile opens and covers two ways into that patient's
 * follow-up plans. The first creates a plan from the doctor's template list, checked by the
 * addFollowPlanExt body and the return to the profile. The second views the plan list, which is
 * empty for this patient and links to explanatory web pages.
 */
package com.syteza.ngaridoctor.patient.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.patient.AddFollowUpNewActivity;
import com.syteza.ngaridoctor.patient.AllFollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.PatientTestCase;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.RandomModelActivity;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A single patient's follow-up plan, from the patient's profile, picked from the doctor's templates. */
public class SinglePlanTest extends PatientTestCase {

    @Test
    public void createsAPatientsPlanFromATemplate() {
        Activity profile = openProfile();
        tapRowWithText("随访计划");
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().containsAll(java.util.List.of("从模板选择", "新建随访计划")));
        // The chooser is a dialog, so its tv_select entry is clicked on the latest dialog rather
        // than found by text.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();
        assertEquals(RandomModelActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.followQueryService", "findMyModuleList");
        Activity add = tapInRowWithText("高血压随访模板", R.id.rl_shiyong);
        assertEquals(AddFollowUpNewActivity.class, add.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("复查血压"));

        add.findViewById(R.id.righttext).performClick();
        awaitCall("eh.followAddService", "addFollowPlanExt");
        String body = server.requests("eh.followAddService", "addFollowPlanExt").get(0).args.toString();
        // The plan must target mpi-2001 alone, carry the template's item, and have allFlag false.
        assertTrue(body, body.contains("\"selectedList\":[\"mpi-2001\"]") && body.contains("复查血压") && body.contains("\"allFlag\":false"));
        assertEquals("保存成功", driver.lastToast());
        assertEquals(profile, driver.settle(2000));
    }

    /** The profile's 管理计划 lists the patient's plans; with none, it offers the pages on registration and prognosis follow-up. */
    @Test
    public void listsAPatientsPlansAndTheirIntroductions() {
        openProfile();
        tapText("管理计划");
        assertEquals(AllFollowUpPlanActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.followQueryService", "findPlanListWithName");
        // The list query must pass the patient id, doctor 1001, 0 and 10, in that order.
        assertEquals("[\"mpi-2001\",1001,0,10]", server.requests("eh.followQueryService", "findPlanListWithName").get(0).args.toString());
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("暂无随访计划", "了解登记随访", "了解预后随访")));
        tapText("了解登记随访");
        Activity page = driver.settle(1000);
        assertEquals(WebViewActivity.class, page.getClass());
        String url = page.getIntent().getStringExtra("url");
        // Only parts of the URL are checked: the page name and the doctor id as a query parameter.
        assertTrue(url, url.contains("patientreport.html") && url.contains("doctorId=1001"));
    }
}
