/*
 * Checks the hospital home page two ways. Reached from the second row's photo in the doctor
 * picker's hospital list, it must request organ 2 and show its name, grade, route and history.
 * Opened straight through the ARouter path with organId 2 and a canned record naming a photo, it
 * must fetch that photo from /upload with a size query.
 */
package com.syteza.ngaridoctor.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

import java.util.List;

/** A hospital's photo in the hospital list opens its home page with the server's details and picture. */
public class HospitalHomeTest extends SelectTestCase {

    @Test
    public void showsTheHospitalsDetails() {
        openPickerFromHomeMenu().findViewById(R.id.layout_search_by_hospital).performClick();
        Activity hospitals = driver.settle(3000);
        awaitCall("eh.organ", "queryRelaOrganNew");
        RecyclerView list = hospitals.findViewById(R.id.recyclerview);
        // The second row's photo is tapped; the [2] checked below shows that row is organ 2.
        list.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        Activity page = driver.settle(3000);
        assertEquals(HospitalHomeActivity.class, page.getClass());
        awaitCall("basic.organService", "getByOrganId");
        assertEquals("[2]", server.requests("basic.organService", "getByOrganId").get(0).args.toString());
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("示范市中医院"));
        assertTrue(texts.toString(), texts.contains("三级乙等"));
        assertTrue(texts.toString(), texts.contains("公交5路中医院站"));
        assertTrue(texts.toString(), texts.contains("始建于1956年。"));
    }

    /** A hospital whose record names a photo shows that picture, fetched from the server at the hospital image size. */
    @Test
    public void showsTheHospitalsPhoto() {
        server.setAnswer("basic.organService", "getByOrganId", "{\"code\":200,\"msg\":\"\",\"body\":{\"organId\":2,\"name\":\"示范市中医院\","
                + "\"gradeText\":\"三级乙等\",\"photo\":\"organ2.png\"}}");
        try {
            Activity home = logInAsDoctor();
            // Routing straight to /select/hospitalhome skips the list; the organId extra is what
            // the page queries.
            ARouter.getInstance().build("/select/hospitalhome").withInt("organId", 2).navigation(home);
            assertEquals(HospitalHomeActivity.class, driver.settle(3000).getClass());
            awaitCall("basic.organService", "getByOrganId");
            awaitPath("/upload/organ2.png");
            // The photo request must carry w=400&h=300 as its query.
            assertTrue(server.requests().toString(), server.requests().stream()
                    .anyMatch(r -> r.path.equals("/upload/organ2.png") && "w=400&h=300".equals(r.query)));
        } finally {
            // Clearing the canned record keeps it from reaching other tests.
            server.setAnswer("basic.organService", "getByOrganId", null);
        }
    }
}
