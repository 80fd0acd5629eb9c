/*
 * Covers the consultation request screen from its entry points through submission. One test opens
 * it from the home + menu, checks the missing-patient prompt, fills in patient, invited doctor,
 * diagnosis and condition, and checks the submitted body. Another drives the calendar dialog into
 * the time picker. The centre tests enter through the list's top bar menu and pick the doctor from
 * the consultation centre's list, by hospital and department or by keyboard search. The last test
 * reopens a refused request from its detail.
 */
package com.syteza.ngaridoctor.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.EditText;

import com.syteza.ngaridoctor.select.Selectdoctor;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.transfer.PatientConfirmActivity;
import com.syteza.ngaridoctor.transfer.SelectPatientActivity;
import com.syteza.ngaridoctor.zlys.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home "+" menu's consultation item opens the request; the doctor picks the patient and
 * the invited doctor, gives the diagnosis and the condition and sends it.
 */
public class ConsultationRequestTest extends AppTestCase {

    @Test
    public void requestsAConsultation() throws Exception {
        Activity home = logInAsDoctor();
        // The + action shows a dialog of business items; grid child 1 is the consultation request.
        home.findViewById(R.id.action_start_buss).performClick();
        driver.idle(300);
        ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.mGridLayout);
        grid.getChildAt(1).performClick();
        Activity request = driver.settle(3000);
        assertEquals(ConsultationRequestActivity.class, request.getClass());

        // Submitting with no patient only opens a prompt naming the patient picker, which is
        // dismissed to go on.
        tapText(request, "提交");
        driver.idle(300);
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains("选择会诊患者"));
        ShadowDialog.getLatestDialog().dismiss();

        tapText(request, "选择会诊患者");
        assertEquals(SelectPatientActivity.class, driver.settle(3000).getClass());
        awaitCall("eh.operationRecords", "findUsedPatients");
        // Tapping the patient's row opens a confirmation, and saving it brings the patient back to
        // the request.
        Activity confirm = tapInRowWithText("孙七", R.id.llitem);
        assertEquals(PatientConfirmActivity.class, confirm.getClass());
        confirm.findViewById(R.id.btn_save).performClick();
        assertEquals(request, driver.settle(3000));
        assertTrue(driver.texts().toString(), driver.texts().contains("孙七"));

        // Replaces the invited-doctor search with one open doctor, id 1004, and clears the
        // override in finally.
        server.setAnswer("eh.operationRecords", "findDocByRequestWithIsOpen", "{\"code\":200,\"msg\":\"\",\"body\":[{\"doctorId\":1004,"
                + "\"name\":\"王磊\",\"proTitleText\":\"副主任医师\",\"organ\":1,\"organText\":\"示范市第一人民医院\",\"department\":101,"
                + "\"organProfessionText\":\"神经内科\",\"domain\":\"脑血管病\",\"teams\":false,\"status\":1,\"haveAppoint\":1,\"meetCenter\":false,\"isOpen\":true,\"idNumber\":\"330100198001010014\"}]}");
        try {
            tapText(request, "邀请会诊医生");
            Activity picker = driver.settle(3000);
            assertEquals(Selectdoctor.class, picker.getClass());
            awaitCall("eh.operationRecords", "findDocByRequestWithIsOpen");
            // The picker's row text is the name and title joined by two spaces.
            tapText(picker, "王磊  副主任医师");
            assertEquals(request, driver.settle(3000));
        } finally {
            server.setAnswer("eh.operationRecords", "findDocByRequestWithIsOpen", null);
        }
        assertTrue(driver.texts().toString(), driver.texts().contains("王磊"));

        // pickDiagnosis searches by name, picks the result and returns the screen it lands on,
        // which must be the request.
        assertEquals(request, pickDiagnosis("高血压", "findDiseasByNameOrCode", "原发性高血压"));

        ((EditText) request.findViewById(R.id.bingqingzhaiyao)).setText("胸闷气短三月，加重一周");
        tapText(request, "提交");
        awaitCall("mc.requestMeetClinic", "requestMeetClinic");
        String body = server.requests("mc.requestMeetClinic", "requestMeetClinic").get(0).body;
        // The body must hold the chosen patient's mpi id, the diagnosis, the condition and the
        // invited doctor id 1004.
        assertTrue(body, body.contains("mpi-sun") && body.contains("原发性高血压") && body.contains("胸闷气短三月，加重一周") && body.contains("1004"));
        // After a successful submit the app checks the charge flag, shows a toast and opens the
        // new consultation's detail.
        awaitCall("mc.meetClinicPayService", "getIscharge");
        assertEquals("会诊申请成功", driver.lastToast());
        assertEquals(ConsultationDetailActivity.class, driver.settle(3000).getClass());
    }

    /** The request's calendar dialog closes on cancel, and on confirm hands its day on to the time picker. */
    @Test
    public void handsTheCalendarsDayToTheTimePicker() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.action_start_buss).performClick();
        driver.idle(300);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.mGridLayout)).getChildAt(1).performClick();
        Activity request = driver.settle(3000);
        assertEquals(ConsultationRequestActivity.class, request.getClass());
        // The calendar fragment is shown directly on the request's support fragment manager
        // instead of through a click.
        android.support.v4.app.FragmentManager manager = ((android.support.v4.app.FragmentActivity) request).getSupportFragmentManager();

        new ConsultationCalendarFragment().show(manager, "calendar");
        driver.idle(300);
        android.app.Dialog calendar = ShadowDialog.getLatestDialog();
        // Cancel must close the calendar.
        calendar.findViewById(R.id.tv_cancel).performClick();
        driver.idle(300);
        assertFalse(calendar.isShowing());

        new ConsultationCalendarFragment().show(manager, "calendar");
        driver.idle(300);
        calendar = ShadowDialog.getLatestDialog();
        // Confirm with the preselected day closes the calendar and opens a TimePickerDialog.
        calendar.findViewById(R.id.tv_confirm).performClick();
        driver.idle(300);
        assertFalse(calendar.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.TimePickerDialog);
        Calendar today = Calendar.getInstance();
        // The expected title prefix is year, 年, month, 月, day and the day suffix string.
        // Calendar.MONTH is zero-based, so month index 2 is written as 3, and startsWith lets the
        // title go on after the day.
        String day = today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"
                + today.get(Calendar.DAY_OF_MONTH) + request.getString(R.string.ngr_consult_day);
        String title = org.robolectric.Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString();
        assertTrue(title, title.startsWith(day));
    }

    /**
     * A consultation-centre request invites its one doctor from the centre's doctor list,
     * narrowed to a hospital and department picked in the centre's pickers.
     */
    @Test
    public void invitesTheCentresDoctor() {
        Activity list = openFromHomeGrid("3");
        assertEquals(ConsultationActivity.class, list.getClass());
        ((android.support.v4.app.FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.topbar_fragment)
                .getView().findViewById(R.id.right).performClick();
        driver.idle(300);
        PopupWindow menu = org.robolectric.Shadows.shadowOf(driver.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_consulation_center).performClick();
        Activity request = driver.settle(3000);
        assertEquals(ConsultationRequestActivity.class, request.getClass());

        // In a centre request, inviting a doctor opens the centre's doctor list instead of the
        // plain picker.
        tapText(request, "邀请会诊医生");
        Activity centre = driver.settle(3000);
        assertEquals(DoctorListForConsultationCenterActivity.class, centre.getClass());
        awaitCall("eh.queryDoctorListService", "searchDoctorsForMeetCenter");
        // The centre heading joins the centre name and the hospital with two spaces.
        assertTrue(driver.texts().toString(), driver.texts().contains("心血管会诊中心  示范市中心医院"));

        // Changing the hospital leads to the hospital picker, then the department picker, then
        // back to the doctor list.
        tapText(centre, "更改医院");
        assertEquals(ConsultationCenterSelectHospistalActivity.class, driver.settle(3000).getClass());
        awaitCall("eh.queryOrganService", "queryOrganByDetailType");
        assertEquals(SelectDepartmentForCCActivity.class, tapAroundText("示范中医院", R.id.list_item).getClass());
        awaitCall("eh.departmentService", "findValidDepartmentByDetailType");
        assertTrue(driver.texts().toString(), driver.texts().contains("内科") && driver.texts().contains("外科"));
        assertEquals(centre, tapAroundText("心血管内科", R.id.lblprofession));
        // Picking a department triggers a second search, so two calls are awaited and the last
        // body is checked.
        awaitCalls("eh.queryDoctorListService", "searchDoctorsForMeetCenter", 2);
        java.util.List<standin.ServerStandIn.Request> searches = server.requests("eh.queryDoctorListService", "searchDoctorsForMeetCenter");
        String search = searches.get(searches.size() - 1).body;
        assertTrue(search, search.contains("[null,2,101,0,20]")); // name, organ, department, start, limit
        // The list header must show the picked hospital and department.
        assertTrue(driver.texts().toString(), driver.texts().contains("当前：示范市中医院 心血管内科"));

        tapText(centre, "赵敏  主任医师");
        assertEquals(request, driver.settle(3000));
        assertTrue(driver.texts().toString(), driver.texts().contains("赵敏"));
        assertEquals(View.GONE, request.findViewById(R.id.layout_yaoqingyisheng).getVisibility()); // the centre takes one doctor
    }

    /** In the centre's doctor list, the keyboard's search key finds the centre's doctor by name. */
    @Test
    public void searchesTheCentresDoctorFromTheKeyboard() {
        Activity list = openFromHomeGrid("3");
        ((android.support.v4.app.FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.topbar_fragment)
                .getView().findViewById(R.id.right).performClick();
        driver.idle(300);
        org.robolectric.Shadows.shadowOf(driver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_consulation_center).performClick();
        Activity request = driver.settle(3000);
        tapText(request, "邀请会诊医生");
        Activity centre = driver.settle(3000);
        awaitCall("eh.queryDoctorListService", "searchDoctorsForMeetCenter");
        // llrigtht opens the centre's search screen.
        centre.findViewById(R.id.llrigtht).performClick();
        Activity search = driver.settle(3000);
        assertEquals(ConsultationCenterSearchActivity.class, search.getClass());
        EditText box = search.findViewById(R.id.edtsearchcontent);
        box.setText("赵敏");
        // onEditorAction with IME_ACTION_SEARCH acts as a press of the keyboard's search key.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        awaitCalls("eh.queryDoctorListService", "searchDoctorsForMeetCenter", 2);
        // Exactly two searches are made, the list's first load and the typed name, so index 1 is
        // the keyboard search.
        assertEquals(2, server.requests("eh.queryDoctorListService", "searchDoctorsForMeetCenter").size());
        String body = server.requests("eh.queryDoctorListService", "searchDoctorsForMeetCenter").get(1).body;
        assertTrue(body, body.contains("赵敏"));
        tapText(search, "赵敏  主任医师");
        assertEquals(request, driver.settle(3000));
        assertTrue(driver.texts().toString(), driver.texts().contains("赵敏"));
    }

    /** A refused request reopened from its detail comes back with its diagnosis filled in. */
    @Test
    public void reopensARefusedRequestWithItsDiagnosis() {
        // The detail answer gives consultation 301 status 8 and a diagianName, which the reopened
        // request must show.
        server.setAnswer("mc.meetClinicService", "getMeetclinicDetail", "{\"code\":200,\"msg\":\"\",\"body\":{\"meetClinic\":{\"meetClinicId\":301,"
                + "\"meetClinicType\":1,\"ischarge\":0,\"requestMode\":1,\"requestDoctor\":1001,\"requestDoctorText\":\"张明\",\"diagianName\":\"肺部感染\","
                + "\"patientCondition\":\"咳嗽两周伴低热\",\"meetClinicStatus\":8},\"status\":8,\"team\":false,\"readOnly\":false,\"meetCenter\":false,"
                + "\"count\":0,\"resultId\":3011,\"meetClinicResultIds\":[3011],\"patient\":{\"mpiId\":\"p301\",\"patientName\":\"王小明\",\"patientSex\":\"1\","
                + "\"birthday\":\"1980-05-01\",\"idcard\":\"330100198005010012\",\"patientType\":\"1\"},\"requestDoctor\":{\"doctorId\":1001,\"name\":\"张明\",\"organ\":1},"
                + "\"inDoctors\":[{\"doc\":{\"doctorId\":2002,\"name\":\"李医生\",\"organ\":1},\"showType\":0}],\"cdrOtherdocs\":[]}}");
        try {
            Activity list = openFromHomeGrid("3");
            awaitCall("mc.meetClinic", "findMeetClinicRequest");
            ConsultationDetailTest.tapRow(list.getWindow().getDecorView(), "王小明");
            Activity detail = driver.settle(3000);
            assertEquals(ConsultationDetailActivity.class, detail.getClass());
            awaitCall("mc.meetClinicService", "getMeetclinicDetail");
            // In this state the footer's left button opens the request screen again.
            touch(detail.findViewById(R.id.apply_reject_left));
            Activity request = driver.settle(3000);
            assertEquals(ConsultationRequestActivity.class, request.getClass());
            // The request screen fetches the detail a second time to fill in its fields, so two
            // calls are awaited.
            awaitCalls("mc.meetClinicService", "getMeetclinicDetail", 2);
            assertEquals("肺部感染", ((android.widget.TextView) request.findViewById(R.id.chubuzhenduan)).getText().toString());
        } finally {
            server.setAnswer("mc.meetClinicService", "getMeetclinicDetail", null);
        }
    }
}
