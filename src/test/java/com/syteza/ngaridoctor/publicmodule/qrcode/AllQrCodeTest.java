/*
 * Gives the logged-in user one work group through a canned getLoginUserInfo reply, then opens the
 * QR card screen from tab index 3. It checks that the pager holds the doctor's own card plus one
 * page for that group, and that the QR URLs are requested for doctor 1001 alone.
 */
package com.syteza.ngaridoctor.publicmodule.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.start.AppTestCase;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Test;

/** The Me tab's QR button opens the doctor's card, with one more page per work group. */
public class AllQrCodeTest extends AppTestCase {

    @Test
    public void showsOwnCardAndAGroupCard() {
        // This single group entry is what makes the pager count two below.
        server.setAnswer("eh.doctor", "getLoginUserInfo", "{\"code\":200,\"msg\":\"\",\"body\":{\"groups\":["
                + "{\"memberDoctor\":{\"doctorId\":1002,\"name\":\"李强\",\"proTitleText\":\"主任医师\",\"organText\":\"示范市第一人民医院\"},"
                + "\"doctorGroup\":{\"doctorId\":1002,\"memberId\":1001}}]}}");
        try {
            HomeActivity home = (HomeActivity) logInAsDoctor();
            home.selectTab(3);
            driver.settle(1000);
            home.findViewById(R.id.iv_scan_me).performClick();
            Activity cards = driver.settle(3000);
            assertEquals(AllQrCodeActivity.class, cards.getClass());
            awaitCall("eh.doctor", "getQrCodeUrls");
            assertTrue(driver.texts().toString(), driver.texts().contains("名片"));
            assertTrue(driver.texts().toString(), driver.texts().contains("张明"));
            ViewPager pager = cards.findViewById(R.id.viewpager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals("[1001]", server.requests("eh.doctor", "getQrCodeUrls").get(0).args.toString());
        } finally {
            // Resetting in finally keeps the group reply from reaching other tests even when an
            // assertion fails.
            server.setAnswer("eh.doctor", "getLoginUserInfo", null);
        }
    }
}
