package com.syteza.ngaridoctor.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

import java.util.List;

/**
 * D16: the home "+" menu's first item (referral) opens the doctor picker with the doctor's recent
 * doctors; from there the search by hospital lists the hospitals of the area.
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
}
