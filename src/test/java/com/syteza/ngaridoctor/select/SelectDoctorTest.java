package com.syteza.ngaridoctor.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

import java.util.List;

/**
 * The home "+" menu's first item (referral) opens the doctor picker with the doctor's recent
 * doctors; from there the search by hospital lists the hospitals of the area, and the search by
 * name lists the doctors found.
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
        assertTrue(args, args.contains("1001"));

        picker.findViewById(R.id.layout_search_by_hospital).performClick();
        Activity hospitals = driver.settle(3000);
        assertEquals(SelectHospistalActivity.class, hospitals.getClass());
        awaitCall("eh.organ", "queryRelaOrganNew");
        texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("示范一院"));
        assertTrue(texts.toString(), texts.contains("示范市解放路20号"));
        RecyclerView list = hospitals.findViewById(R.id.recyclerview);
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
            assertEquals("姓名、擅长疾病、专科请至少输入一项", driver.lastToast());

            driver.idle(600); // a second tap within half a second is ignored
            ((EditText) search.findViewById(R.id.et_name)).setText("赵");
            search.findViewById(R.id.tv_searchdoctor).performClick();
            Activity doctors = driver.settle(2000);
            assertEquals(DoctorListActivity.class, doctors.getClass());
            awaitCall("eh.doctorService", "searchDoctorWithTeam");
            String args = server.requests("eh.doctorService", "searchDoctorWithTeam").get(0).args.toString();
            assertTrue(args, args.contains(",\"赵\","));
            List<String> texts = driver.texts();
            assertTrue(texts.toString(), texts.containsAll(List.of("赵敏  主治医师", "赵立新  主任医师", "擅长:关节置换")));
        } finally {
            server.setAnswer("eh.doctorService", "searchDoctorWithTeam", null);
        }
    }
}
