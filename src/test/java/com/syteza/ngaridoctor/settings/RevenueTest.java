/*
 * Opens my revenue from the me tab and checks the account summary, the income totals by type, the
 * chart header and the total-income list against the server's stored answers. The balance 1050.5
 * shown is the income 1250.5 less the withdrawals 200.
 */
package com.syteza.ngaridoctor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** My revenue opened from the me tab: balance (income less withdrawals), income and withdrawals. */
public class RevenueTest extends AppTestCase {

    @Test
    public void showsAccountSummary() {
        Activity home = logInAsDoctor();
        home.findViewById(R.id.home_tab_me).performClick();
        driver.idle(1000);
        home.findViewById(R.id.my_revenue).performClick();
        Activity screen = driver.settle(2000);
        assertEquals(RevenueActivity.class, screen.getClass());
        awaitCall("eh.doctorAccount", "getAccountByDoctorId");
        awaitCall("eh.doctorAccountDetail", "findInTotalByMonth");
        // The account is requested with the doctor id sent as text.
        assertEquals("1001", server.requests("eh.doctorAccount", "getAccountByDoctorId").get(0).args.get(0).asText());
        // 1250.5 - 200 = 1050.5, the balance shown.
        assertTrue(driver.texts().toString(), driver.texts().contains("1050.5"));
        assertTrue(driver.texts().contains("1250.5"));
        assertTrue(driver.texts().contains("200"));
        // The income totals by type come from two requests, and the test waits for both before
        // reading 420.75.
        awaitCalls("eh.doctorAccountDetail", "findInTotalAccountByType", 2);
        assertTrue(driver.texts().toString(), driver.texts().contains("420.75"));
        touchText("收入趋势"); // the chart's headers show their words where a finger taps
        // Touching the header selects the income-trend view.
        assertTrue(screen.findViewById(R.id.revenue_shouruqushi).isSelected());

        // 累计收入: the months since the doctor's start, the latest first.
        screen.findViewById(R.id.layout_leijishouru).performClick();
        // Returns the total-income list once the driver has settled; its amounts keep two
        // decimals, as in 88.50.
        Activity total = driver.settle(2000);
        assertEquals(TotalRevenueListActivity.class, total.getClass());
        assertTrue(driver.texts().toString(), driver.texts().contains("420.75"));
        assertTrue(driver.texts().toString(), driver.texts().contains("88.50"));
    }
}
