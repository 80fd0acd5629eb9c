/*
 * Drives the practice-site screens of a logged-in doctor and checks both the calls they send to
 * the server and the texts they show. Each test reaches the site list through openWorkPlaces,
 * which logs in and taps through the me tab and the doctor's own page. Answers set on the server
 * decide what the screens load. The @Before answer gives one hospital whose three clinic prices
 * are all 0.0, and the @After answer sets it back to null. Tests that set further answers or
 * delays clear them in finally blocks, so the clearing happens even when an assertion fails.
 */
package com.syteza.ngaridoctor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.ServerStandIn;

/** My practice sites, from my profile: the hospital without a price; its clinic prices are set and saved. */
public class MyWorkPlaceTest extends AppTestCase {

    /**
     * Runs before each test. It answers the site list with one employment whose prices are all 0.0
     * and whose addressList is empty, which is the unpriced case that setsClinicPrices works on.
     */
    @Before
    public void practiceSiteWithoutPrices() {
        // employmentId 21 is the id that the price screen later fetches with getById and sends
        // back in updateEmployment.
        server.setAnswer("eh.employment", "findEmploymentList", "{\"code\":200,\"msg\":\"\",\"body\":[{\"employmentId\":21,\"organId\":1,"
                + "\"organText\":\"示范市第一人民医院\",\"departId\":101,\"departText\":\"心内科\",\"clinicPrice\":0.0,"
                + "\"profClinicPrice\":0.0,\"specClinicPrice\":0.0,\"addressList\":[]}]}");
    }

    @After
    public void resetAnswer() {
        // Runs once each test has ended and sets this answer to null, undoing the one set in
        // practiceSiteWithoutPrices.
        server.setAnswer("eh.employment", "findEmploymentList", null);
    }

    @Test
    public void setsClinicPrices() {
        // openWorkPlaces returns the activity on top once the driver has settled after the last
        // tap.
        Activity places = openWorkPlaces();
        assertEquals(MyWorkPlaceActivity.class, places.getClass());
        awaitCall("eh.employment", "findEmploymentList");
        // The list is requested with a single argument, the logged-in doctor's id 1001.
        assertEquals("[1001]", server.requests("eh.employment", "findEmploymentList").get(0).args.toString());
        // The texts are passed as the failure message, so a failing run shows what the screen
        // held.
        assertTrue(driver.texts().toString(), driver.texts().contains("示范市第一人民医院"));
        assertTrue(driver.texts().contains("心内科"));

        // Tapping the row's set-price prompt opens the price screen, which loads the employment by
        // its id.
        tapText("点击设置诊费");
        Activity price = driver.settle(1000);
        assertEquals(ClinicPriceActivity.class, price.getClass());
        awaitCall("eh.employment", "getById");
        // The argument 21 matches employmentId in the list answer, so the row passed its own
        // employment to the price screen.
        assertEquals("[21]", server.requests("eh.employment", "getById").get(0).args.toString());

        ((EditText) price.findViewById(R.id.edtclinicPrice)).setText("");
        // The first price field is empty, so the save is refused with a toast and no
        // updateEmployment request is expected yet.
        price.findViewById(R.id.btn_save).performClick();
        assertEquals(price.getString(R.string.ngr_settings_clinic_price_not_empty), driver.lastToast());

        // The back key asks first; cancelling keeps the screen and its edits.
        price.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both the down and the up event are sent, as a real key press would send them; the 300 ms
        // idle lets the confirm dialog show before its texts are read.
        price.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        driver.idle(300);
        assertTrue(driver.dialogTexts().toString(), driver.dialogTexts().contains(price.getString(R.string.ngr_settings_edit_page_cancel_confirm1)));
        // Cancelling the confirm dialog must leave the price screen open, which isFinishing false
        // proves.
        tapDialogButton(price.getString(R.string.cancel));
        assertFalse(price.isFinishing());

        ((EditText) price.findViewById(R.id.edtclinicPrice)).setText("15");
        ((EditText) price.findViewById(R.id.edtprofClinicPrice)).setText("30");
        ((EditText) price.findViewById(R.id.edtspecClinicPrice)).setText("100");
        driver.idle(1000); // a second tap at once is ignored
        // All three fields are now filled: 15, 30 and 100 reach the server as the doubles 15.0,
        // 30.0 and 100.0.
        price.findViewById(R.id.btn_save).performClick();
        awaitCall("eh.employment", "updateEmployment");
        // The first argument of the update is the employment object with its prices filled in.
        ServerStandIn.Request save = server.requests("eh.employment", "updateEmployment").get(0);
        // The employment id must survive the edit, so the update targets the same site that was
        // loaded.
        assertEquals(21, save.args.get(0).get("employmentId").asInt());
        assertEquals(15.0, save.args.get(0).get("clinicPrice").asDouble(), 0);
        assertEquals(30.0, save.args.get(0).get("profClinicPrice").asDouble(), 0);
        assertEquals(100.0, save.args.get(0).get("specClinicPrice").asDouble(), 0);
        // A successful save finishes the price screen.
        assertTrue(price.isFinishing());
    }

    /** Picking the department of a new practice point: the departments shown are those of the profession tapped last. */
    @Test
    public void showsDepartmentsOfTheProfessionTappedLast() throws InterruptedException {
        // Replaces the @Before answer with one whose first clinic price is 20.0.
        server.setAnswer("eh.employment", "findEmploymentList", "{\"code\":200,\"msg\":\"\",\"body\":[{\"employmentId\":21,\"organId\":1,"
                + "\"organText\":\"示范市第一人民医院\",\"departId\":101,\"departText\":\"心内科\",\"clinicPrice\":20.0,"
                + "\"profClinicPrice\":0.0,\"specClinicPrice\":0.0,\"addressList\":[]}]}");
        // Two professions, ids 1 and 2; the department picker selects the first of them at start.
        server.setAnswer("eh.departmentService", "findValidOrganProfessionTeam",
                "{\"code\":200,\"msg\":\"\",\"body\":[{\"id\":1,\"name\":\"内科\"},{\"id\":2,\"name\":\"外科\"}]}");
        server.setAnswer("eh.appointDepartService", "findOrganAppointDeparts",
                "{\"code\":200,\"msg\":\"\",\"body\":[{\"appointDepartCode\":\"101\",\"appointDepartName\":\"心血管内科门诊\"}]}");
        // A 2000 ms delay keeps the first profession's department request waiting while the second
        // profession is tapped.
        server.setDelay("eh.appointDepartService", "findOrganAppointDeparts", 2000);
        try {
            openWorkPlaces();
            awaitCall("eh.employment", "findEmploymentList");
            tapText("最多添加三个执业点");
            Activity point = driver.settle(1000);
            assertEquals(SetPracticePointActivity.class, point.getClass());
            point.findViewById(R.id.ll_department).performClick();
            assertEquals(SelectDepartmentsActivity.class, driver.settle(1000).getClass());
            awaitCall("eh.departmentService", "findValidOrganProfessionTeam");
            Thread.sleep(500); // the first profession, selected at start, has its departments asked for: a slow answer

            // From here on, department requests answer at once, with a different department, so
            // each answer shows which request it came from.
            server.setDelay("eh.appointDepartService", "findOrganAppointDeparts", 0);
            server.setAnswer("eh.appointDepartService", "findOrganAppointDeparts",
                    "{\"code\":200,\"msg\":\"\",\"body\":[{\"appointDepartCode\":\"201\",\"appointDepartName\":\"普外科门诊\"}]}");
            ((ListView) driver.current().findViewById(R.id.lvleft)).setSelection(1); // the list shows one row at a time
            // The idle lets the list lay out row 1 before tapText looks for the second
            // profession's text.
            driver.idle(300);
            tapText("外科");
            // Waits for both department requests. The argument at index 1 holds the profession id:
            // 2 in the first recorded request and 1 in the second.
            awaitCalls("eh.appointDepartService", "findOrganAppointDeparts", 2);
            assertEquals(2, server.requests("eh.appointDepartService", "findOrganAppointDeparts").get(0).args.get(1).asInt());
            assertEquals(1, server.requests("eh.appointDepartService", "findOrganAppointDeparts").get(1).args.get(1).asInt());
            // Only the tapped profession's department may show; the delayed answer, with
            // department code 101, must not replace it.
            assertTrue(driver.texts().toString(), driver.texts().contains("普外科门诊"));
            assertTrue(driver.texts().toString(), !driver.texts().contains("心血管内科门诊"));
        } finally {
            // Clears the delay and both answers even when an assertion above fails.
            server.setDelay("eh.appointDepartService", "findOrganAppointDeparts", 0);
            server.setAnswer("eh.departmentService", "findValidOrganProfessionTeam", null);
            server.setAnswer("eh.appointDepartService", "findOrganAppointDeparts", null);
        }
    }

    /** Adding a practice point from a row that showed the hospital without a price before the list scrolled. */
    @Test
    public void addsAPracticePointFromARowScrolledIn() {
        // The first site keeps clinicPrice 0.0; every site added below has 20.0.
        StringBuilder sites = new StringBuilder("{\"code\":200,\"msg\":\"\",\"body\":[{\"employmentId\":21,\"organId\":1,"
                + "\"organText\":\"示范市第一人民医院\",\"departId\":101,\"departText\":\"心内科\",\"clinicPrice\":0.0,\"addressList\":[]}");
        // The loop for i = 2 to 8 adds employmentIds 22 to 28 and organIds 2 to 8, for eight rows
        // in all, so the list has to reuse row views while it scrolls.
        for (int i = 2; i <= 8; i++) {
            sites.append(",{\"employmentId\":").append(20 + i).append(",\"organId\":").append(i).append(",\"organText\":\"示范市第")
                    .append(i).append("医院\",\"departId\":101,\"departText\":\"心内科\",\"clinicPrice\":20.0,\"addressList\":[]}");
        }
        // Closes the JSON array and object, then answers the site list with it.
        server.setAnswer("eh.employment", "findEmploymentList", sites.append("]}").toString());
        Activity places = openWorkPlaces();
        awaitCall("eh.employment", "findEmploymentList");
        ListView list = (ListView) places.findViewById(R.id.lvmyprofession);
        // Keeps the view that was first drawn for the unpriced hospital.
        View unpriced = list.getChildAt(0);
        list.setSelection(7); // scrolled down and back: the list shows the row of the hospital without a price for another
        driver.idle(300);
        // Scrolling back to row 2 puts the kept view on screen again, now bound to another site.
        list.setSelection(2);
        driver.idle(300);
        // The kept view is still attached to the list, so it was reused rather than thrown away.
        assertEquals(list, unpriced.getParent());
        // The regular expression accepts only the priced hospitals 2 to 8, which proves the reused
        // row now shows one of them.
        assertTrue(((TextView) unpriced.findViewById(R.id.lblhospital)).getText().toString().matches("示范市第[2-8]医院"));

        // Tapping the reused row must open the add-point screen for the site it now shows, not the
        // price prompt it showed before.
        unpriced.findViewById(R.id.llrigtht).performClick();
        assertEquals(SetPracticePointActivity.class, driver.settle(1000).getClass());
    }

    /** Opens the practice points from the me tab, through the doctor's own page. */
    private Activity openWorkPlaces() {
        // logInAsDoctor returns the home activity that holds the me tab.
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.rl_me).performClick();
        // The doctor's own page is a new activity, so the next lookup goes through
        // driver.current() and not through home.
        driver.settle(2000);
        driver.current().findViewById(R.id.rl_my_work_place).performClick();
        // Returns the site-list activity once the driver has settled.
        return driver.settle(1000);
    }
}
