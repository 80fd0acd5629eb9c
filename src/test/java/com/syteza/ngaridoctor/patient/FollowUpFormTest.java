/*
 * Opens the follow-up screen from grid code 11, then the doctor's forms list, scrolls past its
 * statistics header and checks both forms and their count. One form is deleted through a long
 * press on its row and a confirmed dialog. The other is opened for review, where its delete dialog
 * is dismissed before going back to the list.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The doctor's follow-up forms (from the follow-up screen) are listed, one is opened for review and one deleted. */
public class FollowUpFormTest extends PatientTestCase {

    @Test
    public void listsReviewsAndDeletesForms() {
        openFromPatientGrid("11");
        awaitCall("eh.followQueryService", "findFormAndModuleWithLimitAndCount");
        // Requests from the follow-up screen are dropped, so the awaited calls belong to the forms
        // list.
        server.clearRequests();
        touchText("我的表单"); // the forms header shows its word where a finger taps
        Activity forms = driver.settle(1000);
        assertEquals(FindFormListActivity.class, forms.getClass());
        awaitCall("eh.followQueryService", "findAndCountMyFormList");
        // the statistics header fills the small screen: scroll to the forms
        ((android.widget.ListView) findView(forms.getWindow().getDecorView(), android.widget.ListView.class, null)).setSelection(1);
        driver.idle(500);
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("血压随访问卷", "糖尿病自评表", "共2条数据")));

        View formName = findView(forms.getWindow().getDecorView(), TextView.class, "糖尿病自评表");
        View row = formName;
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> child = (AdapterView<?>) row.getParent();
        int position = child.getPositionForView(row);
        // The long-press listener is called directly with the row's position, which also serves as
        // the id argument.
        child.getOnItemLongClickListener().onItemLongClick(child, row, position, position);
        driver.idle(300);
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("删除表单"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitCall("eh.healthAssessService", "deleteFormAnswer");
        // The delete sends 1001 and the form's answer id h702 as strings, and the row leaves the
        // list.
        assertEquals("[\"1001\",\"h702\"]", server.requests("eh.healthAssessService", "deleteFormAnswer").get(0).args.toString());
        assertTrue(driver.texts().toString(), !driver.texts().contains("糖尿病自评表"));

        tapRowWithText("血压随访问卷");
        Activity review = driver.current();
        // Tapping a row opens the review screen at once, so the current activity is read without
        // settling.
        assertEquals(WebViewFormActivity.class, review.getClass());
        touchText("删除");
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("确定删除该表单吗？"));
        // Dismissing the dialog cancels the delete, so back returns to the forms list.
        ShadowDialog.getLatestDialog().dismiss();
        review.onBackPressed();
        assertEquals(FindFormListActivity.class, driver.settle(1000).getClass());
    }
}
