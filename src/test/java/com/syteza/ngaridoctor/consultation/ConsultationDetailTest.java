/*
 * Tests a received consultation's detail and its two footer actions: refusing with a reason, and
 * writing the advice. openReceivedDetail reaches the detail through the home grid and the received
 * list. tapRow and hasText search the view tree and list adapters for a row by exact text, and
 * press clicks a button on the newest AlertDialog still showing. tapRow is static so the other
 * consultation tests can reuse it.
 */
package com.syteza.ngaridoctor.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A received consultation opened from the list shows its detail; the doctor refuses it
 * with a reason, or writes the consultation advice from the detail footer.
 */
public class ConsultationDetailTest extends AppTestCase {

    /** Opens the consultation list from the home grid and taps the received consultation's row. */
    private Activity openReceivedDetail() {
        Activity home = logInAsDoctor();
        gridItem(home.getWindow().getDecorView(), "3").performClick();
        Activity list = driver.settle(3000);
        // The received tab loads from findMeetClinicResult, so the row only exists after this
        // call.
        awaitCall("mc.meetClinicResult", "findMeetClinicResult");
        tapRow(list.getWindow().getDecorView(), "陈丽");
        Activity detail = driver.settle(3000);
        assertEquals(ConsultationDetailActivity.class, detail.getClass());
        // The detail's data arrives after the activity starts, so the call is awaited before
        // callers read the screen.
        awaitCall("mc.meetClinicService", "getMeetclinicDetail");
        return detail;
    }

    /** Taps the row of a list on screen that shows the given text. */
    static boolean tapRow(View root, String text) {
        // For a ListView, each row is built from the adapter with a null convertView, so rows
        // outside the visible area are checked too; the first match gets an item click with its
        // position and adapter id.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (hasText(row, text)) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                    return true;
                }
            }
        }
        // Otherwise the search goes depth-first through the children and stops at the first row
        // tapped; it returns false when no list in the tree has a matching row.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapRow(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * True when the view or any descendant is a TextView whose whole text equals the given text;
     * contentEquals compares the full sequence, so a substring does not match.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Dialogs are scanned from the most recently shown; the first AlertDialog still showing gets
     * its button of the given kind clicked, so dismissed dialogs are skipped.
     */
    private static void press(int which) {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                ((AlertDialog) shown.get(i)).getButton(which).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog on screen");
    }

    @Test
    public void showsReceivedConsultationAndRefusesItWithAReason() {
        Activity detail = openReceivedDetail();
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("陈丽"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("术后复查")));
        // Opening the detail once must make exactly one detail request.
        assertEquals(1, server.requests("mc.meetClinicService", "getMeetclinicDetail").size());

        // The footer's left button opens the refusal screen.
        touch(detail.findViewById(R.id.receive_undersolve_left));
        Activity reject = driver.settle(3000);
        assertEquals(ConsultationRejectActivity.class, reject.getClass());
        // Submitting with no reason must show the empty-text toast.
        reject.findViewById(R.id.righttext).performClick();
        assertEquals(reject.getString(R.string.ngr_consult_text_is_null), driver.lastToast());

        ((EditText) reject.findViewById(R.id.comment_content)).setText("病情超出本科范围");
        driver.idle(600); // the bar's button ignores a second tap within 500 ms
        reject.findViewById(R.id.righttext).performClick();
        // The confirmation dialog's positive button sends the refusal.
        press(DialogInterface.BUTTON_POSITIVE);
        awaitCall("mc.meetClinic", "refuseMeetClinic");
        String body = server.requests("mc.meetClinic", "refuseMeetClinic").get(0).body;
        // The refusal body carries both the typed reason and the consultation id 302.
        assertTrue(body, body.contains("病情超出本科范围") && body.contains("302"));
        // Once the refusal is sent, the reject screen finishes.
        assertTrue(reject.isFinishing());
    }

    @Test
    public void writesAdviceFromTheDetailFooter() {
        Activity detail = openReceivedDetail();
        // The right footer button first calls haveVideoed, then opens the reply screen, which
        // calls isDoctorSign.
        touch(detail.findViewById(R.id.receive_undersolve_right));
        awaitCall("mc.meetClinicPayService", "haveVideoed");
        Activity reply = driver.settle(3000);
        assertEquals(ConsultationReplyActivity.class, reply.getClass());
        awaitCall("eh.doctorService", "isDoctorSign");

        ((EditText) reply.findViewById(R.id.comment_content)).setText("建议抗感染治疗两周后复查胸部CT");
        reply.findViewById(R.id.righttext).performClick();
        // Gives the confirmation dialog time to show before press looks for it.
        driver.idle(500);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitCall("mc.saveMeetReport", "saveMeetReportNew");
        String body = server.requests("mc.saveMeetReport", "saveMeetReportNew").get(0).body;
        // The report body must hold the advice and the result id 3021.
        assertTrue(body, body.contains("建议抗感染治疗两周后复查胸部CT") && body.contains("3021"));
        // Saving the report is followed by an end call that names the consultation and the result.
        awaitCall("mc.endMeetClinic", "endMeetClinic");
        // The body is cut down to its last bracketed list: the greedy .*\[ drops everything up to
        // the last opening bracket, and \].* drops everything from the next closing bracket, so a
        // body ending in [302,3021]} yields [302,3021].
        assertEquals("[302,3021]", server.requests("mc.endMeetClinic", "endMeetClinic").get(0).body.replaceAll(".*\\[", "[").replaceAll("\\].*", "]"));
    }
}
