/*
 * Walks one label's patient list through a batch label change and the removal of a patient. For
 * this test the label catalogue answer is overridden to offer two labels, and the finally block
 * resets it. The patient is ticked in management mode before the label screen opens, and the label
 * picker appears only after querySameLabel has answered.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syteza.ngaridoctor.patientnew.MyPatientBussActivity;
import com.syteza.ngaridoctor.patientnew.PatientListNewActivity;
import com.syteza.ngaridoctor.patientnew.PatientMyTagActivity;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/**
 * In a label's patient list the doctor changes a patient's label (the label "慢病随访" swapped
 * for "高血压" through 管理标签) and takes a patient out of the label group (a long press, 移除).
 */
public class PatientLabelsTest extends PatientTestCase {

    @Test
    public void labelIsChangedAndPatientRemovedFromTheGroup() {
        server.setAnswer("eh.doctorLabelService", "findLabelByDoctorId", "{\"code\":200,\"msg\":\"\",\"body\":[\"慢病随访\",\"高血压\"]}");
        try {
            openPatientShortcut(R.id.ll_mypatient);
            awaitCall("eh.relationDoctor", "getLabelGroup");
            tapText("慢病随访");
            assertEquals(PatientListNewActivity.class, driver.settle(2000).getClass());
            awaitCall("eh.relationDoctor", "findPatientByLabelAndDoctorIdWidthPageForFollow");

            tapText("管理标签");
            tapText("赵慢病");
            // Ticking one row in management mode updates the selected-count label to one person.
            assertEquals("已选1人", ((TextView) driver.current().findViewById(R.id.lbltotalnum)).getText().toString());
            tapText("管理标签");
            awaitCall("eh.relationLabel", "querySameLabel");
            assertEquals(PatientMyTagActivity.class, driver.settle(2000).getClass());
            awaitCall("eh.doctorLabelService", "findLabelByDoctorId");
            // Tapping the current label deselects it and tapping the other label selects it, so
            // the batch update carries one label removed and one label added.
            tapText("慢病随访");
            tapText("高血压");
            tapText("确定");
            awaitCall("eh.relationLabel", "batchUpdateLabel");
            JsonNode args = server.requests("eh.relationLabel", "batchUpdateLabel").get(0).args;
            // Arguments 3 to 6 of batchUpdateLabel are the label of the list, the labels taken
            // off, the labels put on and the ids of the selected patients, here 31.
            assertEquals("慢病随访", args.get(3).asText());
            assertEquals("[\"慢病随访\"]", args.get(4).toString());
            assertEquals("[\"高血压\"]", args.get(5).toString());
            assertEquals("[31]", args.get(6).toString());
            assertEquals(PatientListNewActivity.class, driver.settle(2000).getClass());

            // The long press has to reach the list row itself, so the loop climbs from the name's
            // TextView up to the view whose parent is the RecyclerView.
            View row = findView(driver.current().getWindow().getDecorView(), TextView.class, "赵慢病");
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            row.performLongClick();
            tapDialogButton("移除");
            awaitCall("eh.relationLabel", "deleteRelationLabelById");
            args = server.requests("eh.relationLabel", "deleteRelationLabelById").get(0).args;
            // deleteRelationLabelById takes the same id, 31, followed by the label the patient is
            // leaving.
            assertEquals("31", args.get(0).asText());
            assertEquals("慢病随访", args.get(1).asText());
            // the group's last patient left it: back to the label groups
            assertEquals(MyPatientBussActivity.class, driver.settle(2000).getClass());
        } finally {
            server.setAnswer("eh.doctorLabelService", "findLabelByDoctorId", null);
        }
    }
}
