/*
 * Exercises the doctor picker reached from the home "+" menu: its recent doctors, the hospital
 * list, the name search, and a department's doctors for one work date, loaded page by page. The
 * paging tests share openTheDoctorsOfADate, which sets two canned answers and opens the list with
 * a first page of 20. Each paging test then changes the page answer, scrolls to the end and reads
 * the recorded requests by index. Every test that sets answers clears them in finally, including
 * those set inside the helper, so a failing assertion does not leak answers into other tests.
 */
package com.syteza.ngaridoctor.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.sys.component.hintview.WaveLoadingView;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.base.Department;

import org.junit.Test;

import java.util.List;

/**
 * The home "+" menu's first item (referral) opens the doctor picker with the doctor's recent
 * doctors; from there the search by hospital lists the hospitals of the area, and the search by
 * name lists the doctors found. A department's doctors of a picked work date come page by page.
 */
public class SelectDoctorTest extends SelectTestCase {

    @Test
    public void listsRecentDoctorsAndHospitals() {
        Activity picker = openPickerFromHomeMenu();
        assertEquals(Selectdoctor.class, picker.getClass());
        awaitCall("eh.operationRecords", "findDocByRequestWithIsOpen");
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("擅长:脑血管病"));
        assertTrue(texts.toString(), texts.contains("王磊  副主任医师"));
        String args = server.requests("eh.operationRecords", "findDocByRequestWithIsOpen").get(0).args.toString();
        // The recent-doctors query must carry 1001 among its args.
        assertTrue(args, args.contains("1001"));

        picker.findViewById(R.id.layout_search_by_hospital).performClick();
        Activity hospitals = driver.settle(3000);
        assertEquals(SelectHospistalActivity.class, hospitals.getClass());
        awaitCall("eh.organ", "queryRelaOrganNew");
        texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("示范一院"));
        assertTrue(texts.toString(), texts.contains("示范市解放路20号"));
        RecyclerView list = hospitals.findViewById(R.id.recyclerview);
        // Two hospitals must be in the adapter, not only on screen.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void searchesDoctorsByName() {
        server.setAnswer("eh.doctorService", "searchDoctorWithTeam", "{\"code\":200,\"msg\":\"\",\"body\":{\"mark\":0,\"teamCount\":0,\"docList\":["
                + "{\"doctorId\":2031,\"name\":\"赵敏\",\"proTitleText\":\"主治医师\",\"organText\":\"示范市第二医院\",\"organProfessionText\":\"内分泌科\",\"domain\":\"糖尿病\",\"haveAppoint\":1,\"isOpen\":true},"
                + "{\"doctorId\":2032,\"name\":\"赵立新\",\"proTitleText\":\"主任医师\",\"organText\":\"示范市第三医院\",\"organProfessionText\":\"骨科\",\"domain\":\"关节置换\",\"haveAppoint\":0,\"isOpen\":true}]}}");
        try {
            Activity picker = openPickerFromHomeMenu();
            picker.findViewById(R.id.layout_search).performClick();
            Activity search = driver.settle(2000);
            assertEquals(SearchDoctorActivity.class, search.getClass());
            search.findViewById(R.id.tv_searchdoctor).performClick();
            // With every field empty, the search is refused with this toast.
            assertEquals("姓名、擅长疾病、专科请至少输入一项", driver.lastToast());

            driver.idle(600); // a second tap within half a second is ignored
            ((EditText) search.findViewById(R.id.et_name)).setText("赵");
            search.findViewById(R.id.tv_searchdoctor).performClick();
            Activity doctors = driver.settle(2000);
            assertEquals(DoctorListActivity.class, doctors.getClass());
            awaitCall("eh.doctorService", "searchDoctorWithTeam");
            String args = server.requests("eh.doctorService", "searchDoctorWithTeam").get(0).args.toString();
            // The keyword goes as a quoted argument between others, hence the commas around it.
            assertTrue(args, args.contains(",\"赵\","));
            List<String> texts = driver.texts();
            assertTrue(texts.toString(), texts.containsAll(List.of("赵敏  主治医师", "赵立新  主任医师", "擅长:关节置换")));
        } finally {
            server.setAnswer("eh.doctorService", "searchDoctorWithTeam", null);
        }
    }

    /**
     * Builds a canned doctor page of count entries, with ids from 2200 and names ending in their
     * index. For example, doctors("孙医生", 20) gives ids 2200 to 2219 named 孙医生0 to 孙医生19. A count
     * of 0 gives an empty body array.
     */
    private static String doctors(String name, int count) {
        StringBuilder page = new StringBuilder("{\"code\":200,\"msg\":\"\",\"body\":[");
        for (int i = 0; i < count; i++) {
            // The comma goes before every entry but the first, keeping the array valid JSON.
            page.append(i == 0 ? "" : ",").append("{\"doctorId\":").append(2200 + i).append(",\"name\":\"").append(name).append(i)
                    .append("\",\"proTitleText\":\"主治医师\",\"organText\":\"示范一院\",\"haveAppoint\":1,\"isOpen\":true}");
        }
        return page.append("]}").toString();
    }

    /** Opens a department's doctors and picks its one work date, whose first page holds 20 doctors; returns the list. */
    private RecyclerView openTheDoctorsOfADate() {
        // A single work date, so the date list has exactly one item, at position 0.
        server.setAnswer("eh.queryDoctorList", "effectiveWorkDates", "{\"code\":200,\"msg\":\"\",\"body\":[{\"week\":\"周一\",\"date\":\"2026-12-21\"}]}");
        server.setAnswer("eh.queryDoctorList", "effectiveSourceDoctors", doctors("孙医生", 20));
        Activity home = logInAsDoctor();
        Department department = new Department();
        department.setDeptId(101);
        department.setOrganId(1);
        department.setName("心血管内科");
        // Department 101 of organ 1 travels as a serializable extra; both ids come back as the
        // first two args of each page request.
        home.startActivity(new Intent(home, DoctorListForDepartActivity.class).putExtra("KEY_DATA_SERIALIZABLE", department));
        Activity list = driver.settle(3000);
        awaitCall("eh.queryDoctorList", "effectiveWorkDates");
        RecyclerView dates = list.findViewById(R.id.list_h_dates);
        dates.findViewHolderForAdapterPosition(0).itemView.performClick(); // the date's first page
        awaitCall("eh.queryDoctorList", "effectiveSourceDoctors");
        // Idling lets the answered page bind before the rows are counted.
        driver.idle(1500);
        // The doctor rows are the RecyclerView found, with no text given, inside layout_root's
        // second child.
        RecyclerView rows = (RecyclerView) findView(((ViewGroup) list.findViewById(R.id.layout_root)).getChildAt(1), RecyclerView.class, null);
        assertEquals(20, rows.getAdapter().getItemCount());
        return rows;
    }

    @Test
    public void pagesOnThroughTheDoctorsOfAPickedDate() {
        // The helper sets both answers before any assertion, so this finally clears them even if
        // the helper itself fails.
        try {
            RecyclerView rows = openTheDoctorsOfADate();
            server.setAnswer("eh.queryDoctorList", "effectiveSourceDoctors", doctors("钱医生", 5));
            rows.scrollBy(0, 100000); // to the list's end: the next page is asked for
            awaitCalls("eh.queryDoctorList", "effectiveSourceDoctors", 2);
            assertEquals(2, server.requests("eh.queryDoctorList", "effectiveSourceDoctors").size());
            // The second request's args are department 101, organ 1 and the date, then 20 and 20,
            // following a first page of 20 rows.
            assertEquals("[101,1,\"2026-12-21\",20,20]", server.requests("eh.queryDoctorList", "effectiveSourceDoctors").get(1).args.toString());
            driver.idle(1500);
            // The 20 rows plus the 5-entry second page make 25.
            assertEquals(25, rows.getAdapter().getItemCount());
        } finally {
            server.setAnswer("eh.queryDoctorList", "effectiveWorkDates", null);
            server.setAnswer("eh.queryDoctorList", "effectiveSourceDoctors", null);
        }
    }

    @Test
    public void aDatePageThatFailsStopsLoadingAndIsAskedForAgain() {
        try {
            RecyclerView rows = openTheDoctorsOfADate();
            server.setAnswer("eh.queryDoctorList", "effectiveSourceDoctors", "{\"code\":500,\"msg\":\"服务繁忙\",\"body\":null}");
            rows.scrollBy(0, 100000); // to the list's end: the next page is asked for, and fails
            awaitCalls("eh.queryDoctorList", "effectiveSourceDoctors", 2);
            driver.idle(1500);
            // After the failed page, no WaveLoadingView is left beside the rows.
            assertNull("loading mask", findView((View) rows.getParent(), WaveLoadingView.class, null));
            server.setAnswer("eh.queryDoctorList", "effectiveSourceDoctors", doctors("钱医生", 5));
            // Moving up and back down reaches the end anew, which is what asks for the page again.
            rows.scrollBy(0, -50);
            rows.scrollBy(0, 50); // to the end again
            awaitCalls("eh.queryDoctorList", "effectiveSourceDoctors", 3);
            // The retry sends the same args as the successful second page in the other test, so
            // the failed page did not move the paging on.
            assertEquals("[101,1,\"2026-12-21\",20,20]", server.requests("eh.queryDoctorList", "effectiveSourceDoctors").get(2).args.toString());
        } finally {
            server.setAnswer("eh.queryDoctorList", "effectiveWorkDates", null);
            server.setAnswer("eh.queryDoctorList", "effectiveSourceDoctors", null);
        }
    }
}
