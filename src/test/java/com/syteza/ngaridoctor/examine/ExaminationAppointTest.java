/*
 * Books an examination through the app's screens against the stub server. The shared helper walks
 * hospital, body part and first item and returns the booking form. The first test opens the form
 * from the home "+" dialog, fills it and submits through the confirm popup, then checks the
 * request body and the detail screen that follows. The second reaches the same form through a
 * cancelled exam's "重新预约" button and checks that the form carries the old request's purpose.
 */
package com.syteza.ngaridoctor.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Book an examination from the home "+" menu: hospital, class, body part and item, then the patient, complaint, history and diagnosis. */
public class ExaminationAppointTest extends AppTestCase {

    @Test
    public void booksExaminationForPickedPatient() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.action_start_buss).performClick();
        driver.idle(300);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.mGridLayout)).getChildAt(2).performClick();
        Activity form = pickChestCtAtTheHospital();
        assertTrue(driver.texts().toString(), driver.texts().contains("胸部CT平扫"));

        // Submitting without a patient only shows a toast and sends nothing.
        tapText("提交"); // no patient yet
        assertEquals(driver.app().getString(R.string.ngr_examine_examin_toast_choose_patient), driver.lastToast());
        tapText("选择患者");
        driver.settle(2000);
        // Picking a used patient returns to the same form instance.
        assertEquals(form, pickUsedPatient("孙七"));
        ((EditText) form.findViewById(R.id.tv_main)).setText("咳嗽两周");
        ((EditText) form.findViewById(R.id.tv_history)).setText("吸烟二十年");
        assertEquals(form, pickDiagnosis("贫血", "findDiseasByNameOrCodeZj", "缺铁性贫血"));
        tapText("提交");
        // Submitting opens a confirm popup; the request is only sent after its accept button is
        // touched.
        touch(shadowOf(driver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.accpet_submit));
        awaitCall("eh.checkRequest", "requestCheck");
        String body = server.requests("eh.checkRequest", "requestCheck").get(0).body;
        // "mpi-sun" is the picked patient's id in the stub data; the body is printed when the
        // check fails.
        assertTrue(body, body.contains("mpi-sun") && body.contains("胸部CT平扫") && body.contains("咳嗽两周") && body.contains("吸烟二十年"));
        assertEquals(ExaminationDetailActivity.class, driver.settle(2000).getClass());
    }

    @Test
    public void rebookingFillsSummaryFromRequestPurpose() {
        server.setAnswer("eh.checkRequest", "getDetailByCheckRequestId", "{\"code\":200,\"msg\":\"\",\"body\":{\"checkRequest\":{\"checkRequestId\":701,"
                + "\"checkItemName\":\"胸部CT平扫\",\"disease\":\"肺部感染\",\"purpose\":\"复查肺部病灶\",\"diseasesHistory\":\"吸烟二十年\",\"requestDate\":\"2026-12-03 08:30\","
                + "\"status\":6,\"appointType\":0},\"organCheckItem\":{},\"patient\":{\"mpiId\":\"mpi003\",\"patientName\":\"王五\",\"patientSex\":\"1\"}}}");
        try {
            // A system message of type 7 for request 701 opens its detail, which the stub answers
            // as a cancelled request with a purpose.
            openSystemMessage(7, "检查", "检查已取消", "王五的胸部CT平扫已取消", 701);
            awaitCall("eh.checkRequest", "getDetailByCheckRequestId");
            touchText("重新预约");
            Activity form = pickChestCtAtTheHospital();
            // The rebooked form's summary field is filled with the old request's purpose,
            // "复查肺部病灶".
            assertEquals("复查肺部病灶", ((EditText) form.findViewById(R.id.tv_summary)).getText().toString());
        } finally {
            // Clears the override so other tests get the default detail.
            server.setAnswer("eh.checkRequest", "getDetailByCheckRequestId", null);
        }
    }

    /** From the hospital list: 示范中医院, 胸部, its first item; returns the booking form. */
    private Activity pickChestCtAtTheHospital() {
        assertEquals(SelectHospistalExaminationActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.checkSource", "findOrgansCanAccredit");
        // Tapping the hospital row opens the body-part screen straight away.
        assertEquals(SelectExaminationType.class, tapAroundText("示范中医院", R.id.list_item).getClass());
        awaitCall("eh.checkService", "findBodyByCheckClass");
        tapText("胸部");
        awaitCall("eh.checkService", "findByOrganIdAndBodyCode");
        // The items for the chosen body part appear in a dialog's list; its first row is the chest
        // CT.
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lvLabels);
        items.performItemClick(items.getChildAt(0), 0, 0);
        Activity form = driver.settle(2000);
        assertEquals(ExaminationAppointChanghai.class, form.getClass());
        return form;
    }
}
