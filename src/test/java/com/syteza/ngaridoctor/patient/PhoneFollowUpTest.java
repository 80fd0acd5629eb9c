/*
 * Both tests start from the phone follow-up shortcut, whose screen is a MyPatientBussActivity,
 * fill in name and mobile, and press next, which sends findByMobileAndName. The sure button of the
 * dialog that follows opens the follow-up form. The second test overrides the team list with one
 * team and checks which team choice reaches the form.
 */
package com.syteza.ngaridoctor.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syteza.ngaridoctor.patientnew.MyPatientBussActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The patient tab's phone follow-up finds the patient by name and mobile and opens the follow-up form for them. */
public class PhoneFollowUpTest extends PatientTestCase {

    @Test
    public void findsThePatientAndOpensTheForm() {
        Activity phone = openPatientShortcut(R.id.ll_phone_followup);
        assertEquals(MyPatientBussActivity.class, phone.getClass());
        EditText name = phone.findViewById(R.id.et_name);
        EditText mobile = phone.findViewById(R.id.et_phone);
        // a short mobile number is refused when the field is left
        mobile.requestFocus();
        mobile.setText("1390000");
        name.requestFocus();
        assertEquals("请输入正确的手机号", driver.lastToast());

        name.setText("孙随访");
        mobile.setText("13900000201");
        phone.findViewById(R.id.btn_next).performClick();
        awaitCall("eh.patientService", "findByMobileAndName");
        String args = server.requests("eh.patientService", "findByMobileAndName").get(0).args.toString();
        // Both values are looked for in the argument text, so the check does not depend on their
        // order.
        assertTrue(args, args.contains("13900000201") && args.contains("孙随访"));
        // The patient found is shown in a dialog that also offers to ignore the match.
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().containsAll(java.util.List.of("孙随访", "忽略")));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertEquals(WriteFormActivity.class, driver.settle(1000).getClass());
    }

    @Test
    public void teamTickedAndUntickedIsNotPassedToTheForm() {
        server.setAnswer("eh.doctorGroupService", "findTeamsByMemberId", "{\"code\":200,\"msg\":\"\",\"body\":[{\"groupId\":71,\"name\":\"心内团队\"}]}");
        try {
            Activity phone = openPatientShortcut(R.id.ll_phone_followup);
            awaitCall("eh.doctorGroupService", "findTeamsByMemberId");
            CheckBox team = phone.findViewById(R.id.checkBox_group);
            // Ticking and then unticking the team box leaves it cleared, so the form should
            // receive no team.
            team.performClick();
            team.performClick();
            assertFalse(team.isChecked());
            ((EditText) phone.findViewById(R.id.et_name)).setText("孙随访");
            ((EditText) phone.findViewById(R.id.et_phone)).setText("13900000201");
            phone.findViewById(R.id.btn_next).performClick();
            awaitCall("eh.patientService", "findByMobileAndName");
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
            Activity form = driver.settle(1000);
            assertEquals(WriteFormActivity.class, form.getClass());
            // When no team is ticked the form gets groupId -1; the default of 0 given to
            // getIntExtra keeps a missing extra from passing as -1.
            assertEquals(-1, form.getIntent().getIntExtra("groupId", 0));
        } finally {
            server.setAnswer("eh.doctorGroupService", "findTeamsByMemberId", null);
        }
    }
}
