/*
 * Books a remote clinic end to end on the cloud-clinic desk. The "+" dialog opens the doctor list,
 * and the hospital picker and its department screen narrow that same list. A doctor's source, a
 * date slot and a patient then fill the booking form, which is submitted. Canned answers set with
 * server.setAnswer are cleared in finally blocks, so a failed step does not change the answers
 * later steps get. Server checks read the recorded requests by index, so the number of
 * searchDoctorsForClinic calls up to each point is part of what is tested.
 */
package com.syteza.ngaridoctor.remoteclinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.syteza.ngaridoctor.appointment.AppointSigningActvity;
import com.syteza.ngaridoctor.select.SelectAppointSource;
import com.syteza.ngaridoctor.select.SelectAppointSourceByDate;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the cloud-clinic desk's "+" menu the doctor books a remote clinic with another doctor:
 * a hospital and its department narrow the doctors, then the doctor's source, a slot and the patient.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteClinicBookingTest extends AppTestCase {

    @Test
    public void booksARemoteClinicThroughHospitalDoctorAndSource() throws Exception {
        Activity desk = openFromHomeGrid("4");
        desk.findViewById(R.id.ib_add).performClick();
        driver.idle(500);
        Dialog menu = ShadowDialog.getLatestDialog();
        findView(menu.getWindow().getDecorView(), TextView.class, "开通远程门诊").performClick();
        Activity list = driver.settle(2000);
        assertEquals(DoctorListForRemoteClinicActivity.class, list.getClass());
        // The list is filled from this search's answer, so the texts are read only after that call
        // was seen.
        awaitCall("eh.queryDoctorListService", "searchDoctorsForClinic");
        assertTrue(driver.texts().toString(), driver.texts().containsAll(java.util.List.of("选择医生", "周明  主任医师", "心内科  示范中医院")));
        driver.screenshot(new File("target/f2-doctors.png"));

        tapText("按医院查找");
        assertEquals(SelectHospistalForRemoteClinicActivity.class, driver.settle(2000).getClass());
        awaitCall("eh.queryOrganService", "queryOrganByDetailType");
        // Only the last argument of the organ query is pinned here, as 2.
        assertTrue(server.requests("eh.queryOrganService", "queryOrganByDetailType").get(0).args.toString().endsWith(",2]"));
        touchText("搜索医院或医生");
        assertEquals(SearchForRemoteClinicActivity.class, driver.settle(2000).getClass());
        // Backing out of the search screen returns to the hospital list, whose row is tapped next.
        driver.current().onBackPressed();
        driver.settle(1000);
        tapAroundText("示范中医院", R.id.list_item);
        assertEquals(SelectDepartmentForClinicAppointActivity.class, driver.current().getClass());
        awaitCall("eh.departmentService", "findOrganDepartmentByDetailType");
        driver.screenshot(new File("target/f2-departments.png"));
        tapText("心内科");
        // Picking a department returns to the existing list activity rather than a new one, and by
        // then three searches were recorded; the third (index 2) holds 2 and 31 next to each
        // other, the hospital and department just picked.
        assertEquals(list, driver.settle(2000));
        awaitCalls("eh.queryDoctorListService", "searchDoctorsForClinic", 3);
        String filtered = server.requests("eh.queryDoctorListService", "searchDoctorsForClinic").get(2).args.toString();
        assertTrue(filtered, filtered.contains(",2,31,"));
        assertTrue(driver.texts().toString(), driver.texts().contains("当前：示范市中医院 心内科"));

        // another hospital, left without picking a department: its doctors are not narrowed by the old department
        server.setAnswer("eh.queryOrganService", "queryOrganByDetailType", "{\"code\":200,\"msg\":\"\",\"body\":[{\"organId\":3,"
                + "\"name\":\"示范市人民医院\",\"shortName\":\"示范人民医院\",\"gradeText\":\"三级甲等\",\"address\":\"示范市人民路8号\"}]}");
        try {
            tapText("按医院查找");
            driver.settle(2000);
            awaitCalls("eh.queryOrganService", "queryOrganByDetailType", 2);
            tapAroundText("示范人民医院", R.id.list_item);
            assertEquals(SelectDepartmentForClinicAppointActivity.class, driver.current().getClass());
            driver.current().onBackPressed();
            assertEquals(list, driver.settle(2000));
        } finally {
            // Clearing the override keeps later organ queries from getting this canned hospital.
            server.setAnswer("eh.queryOrganService", "queryOrganByDetailType", null);
        }
        awaitCalls("eh.queryDoctorListService", "searchDoctorsForClinic", 4);
        String otherHospital = server.requests("eh.queryDoctorListService", "searchDoctorsForClinic").get(3).args.toString();
        // The fourth search carries 3 followed by 0, the new hospital with no department, so the
        // earlier 31 was not carried over.
        assertTrue(otherHospital, otherHospital.contains(",3,0,"));
        assertTrue(driver.texts().toString(), driver.texts().contains("当前：示范市人民医院"));

        // One 普通号 source for doctor 2002 at price 30; the 普通号 tap and the form's ¥30 below come
        // from it.
        server.setAnswer("mc.cloudAppointSourceService", "totalByDoctorDateCloud", "{\"code\":200,\"msg\":\"\",\"body\":[{\"oragnID\":2,"
                + "\"professionCode\":\"31\",\"professionName\":\"心内科\",\"doctorID\":2002,\"workDate\":\"2099-01-13\",\"sourceNum\":3,"
                + "\"price\":30,\"workType\":1,\"workTypeText\":\"上午\",\"sourceLevel\":1,\"sourceLevelText\":\"普通号\",\"cloudClinic\":1,"
                + "\"week\":\"星期二\",\"oragnIDText\":\"示范中医院\"}]}");
        try {
            tapAroundText("周明  主任医师", R.id.list_item);
            assertEquals(SelectAppointSource.class, driver.current().getClass());
            awaitCall("mc.cloudAppointSourceService", "totalByDoctorDateCloud");
        } finally {
            server.setAnswer("mc.cloudAppointSourceService", "totalByDoctorDateCloud", null);
        }
        driver.screenshot(new File("target/f2-sources.png"));
        tapText("普通号");
        assertEquals(SelectAppointSourceByDate.class, driver.settle(2000).getClass());
        awaitCall("mc.cloudAppointSourceService", "queryCloudWithoutTabWithProfessionCode");
        driver.screenshot(new File("target/f2-slots.png"));
        // The slot rows come from the queryCloudWithoutTabWithProfessionCode answer seen above;
        // tapping one opens the signing form.
        tapText("就诊时间： 09:00-09:30");
        Activity form = driver.settle(2000);
        assertEquals(AppointSigningActvity.class, form.getClass());
        touchText("提交预约"); // no patient yet
        assertEquals("请选择患者", driver.lastToast());
        touchText("选择患者");
        driver.settle(2000);
        assertEquals(form, pickUsedPatient("孙七"));
        driver.screenshot(new File("target/f2-form.png"));
        // The form must show, laid out and visible, the chosen doctor and source, the slot, the
        // fee, the requesting doctor with his clinic address, and the patient.
        assertShown("周明  主任医师", "心内科  示范中医院", "1-13 09:00-09:30", "普通号", "¥30", "张明  副主任医师", "示范市第一人民医院  门诊楼3楼心内科", "孙七");
        touchText("提交预约");
        awaitCall("mc.cloudAppointApplyService", "addCloudClinicOrderPay");
        String body = server.requests("mc.cloudAppointApplyService", "addCloudClinicOrderPay").get(0).body;
        // The order body must name the patient's mpi id, 7702, and the chosen doctor 2002 as
        // oppdoctor.
        assertTrue(body, body.contains("mpi-sun") && body.contains("7702") && body.contains("\"oppdoctor\":2002"));
        assertEquals("预约成功", driver.lastToast());
    }

    /** Each text shows on the current screen: in a view with a size, inside the window. */
    private void assertShown(String... texts) {
        for (String text : texts) {
            View view = findView(driver.current().getWindow().getDecorView(), TextView.class, text);
            // A null view fails here instead of throwing. A zero height or no visible rectangle
            // catches a text that exists in the tree but is not laid out or lies outside the
            // window.
            assertTrue(text + " in " + driver.texts(), view != null && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect()));
        }
    }
}
