/*
 * Opens the doctor template list with type "2" through its launch helper, then checks the load
 * request and the rendered rows. It deletes the second row twice: first against a canned error
 * reply, which must leave both rows, then against the default reply, which must send template id
 * 72 and leave one row. Clicking the remaining row closes the list and returns to home.
 */
package com.syteza.ngaridoctor.publicmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The reply forms' template list (as ConsultationReplyActivity opens it): load, delete, pick. */
public class DoctorTemplateListTest extends AppTestCase {

    @Test
    public void listsDeletesAndPicksTemplates() {
        Activity home = logInAsDoctor();
        DoctorTemplateListActivity.launch(home, "2");
        Activity list = driver.settle(2000);
        assertEquals(DoctorTemplateListActivity.class, list.getClass());
        awaitCall("eh.doctorTemp", "findAllDoctorTemp");
        assertEquals("[1001,\"2\"]", server.requests("eh.doctorTemp", "findAllDoctorTemp").get(0).args.toString());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("我的模板"));
        assertTrue(texts.toString(), texts.contains("同意会诊，请按时到达。"));
        assertTrue(texts.toString(), texts.contains("2026/04/12"));

        ListView listView = list.findViewById(R.id.listView);
        server.setAnswer("eh.doctorTemp", "deleteDoctorTempByDoctorTempId", "{\"code\":500,\"msg\":\"删除失败\",\"body\":null}");
        try { // a delete that the server refuses keeps the row
            findView(listView.getChildAt(1), TextView.class, "删除").performClick();
            // The short idle lets the confirm dialog appear before the latest dialog is fetched.
            driver.idle(300);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitCall("eh.doctorTemp", "deleteDoctorTempByDoctorTempId");
            assertEquals(2, listView.getAdapter().getCount());
        } finally {
            server.setAnswer("eh.doctorTemp", "deleteDoctorTempByDoctorTempId", null);
        }
        // Clearing requests makes get(0) below the successful delete, not the refused one.
        server.clearRequests();
        findView(listView.getChildAt(1), TextView.class, "删除").performClick();
        driver.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitCall("eh.doctorTemp", "deleteDoctorTempByDoctorTempId");
        // The second row's template id 72 is the delete's only argument.
        assertEquals("[72]", server.requests("eh.doctorTemp", "deleteDoctorTempByDoctorTempId").get(0).args.toString());
        assertEquals(1, listView.getAdapter().getCount());

        // Picking a row ends the list and hands control back to the home screen that launched it.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        assertEquals(home, driver.settle(1000));
    }
}
